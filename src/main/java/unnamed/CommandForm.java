/*
 * A single, lazily created form that carries two fixed commands. A caller fetches it with
 * getInstance and attaches a handler with setListener, then compares the Command passed to that
 * handler against getLeftCommand or getRightCommand to tell which one was chosen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class CommandForm extends Form {

	private CommandListener commandListener;
	private Command leftCommand;
	private Command rightCommand;
	private static CommandForm instance;

	public static CommandForm getInstance() {
		if (instance == null) {
			instance = new CommandForm("");
		}
		return instance;
	}

	private CommandForm(String title) {
		super(title);
		// In MIDP, command type 4 is Command.OK and type 3 is Command.CANCEL, and both use
		// priority 0.
		this.leftCommand = new Command(UiMessages.confirmLabel2, 4, 0);
		this.rightCommand = new Command(UiMessages.typeLabel, 3, 0);
		((Displayable) this).addCommand(this.leftCommand);
		((Displayable) this).addCommand(this.rightCommand);
	}

	public final void setListener(CommandListener listener) {
		this.commandListener = listener;
		((Displayable) this).setCommandListener(this.commandListener);
	}

	public final Command getRightCommand() {
		return this.rightCommand;
	}

	public final Command getLeftCommand() {
		return this.leftCommand;
	}
}
