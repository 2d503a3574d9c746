/*
 * Shows a scrolling list of wrapped rich-text entries in a framed panel under a three-tab strip,
 * and runs the actions offered on player entries. The kind field holds the input state: 101
 * browses the list, 105 shows a numbered action popup, 103 shows a message box, and 111 passes
 * input to a sub screen. focused tells whether keys go to the tab strip instead. handleKey
 * dispatches on these states, and savedState records where to go back when a message box or sub
 * screen closes. paint draws the visible window of entries, topIndex through bottomIndex, then the
 * overlay for the current state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu extends Widget {

  private Rect frame;
  private SpriteFrame[] leftColumn;
  private SpriteFrame[] rightColumn;
  private boolean focused;
  private RichText[] items;
  /**
   * Number of text lines that fit in the frame; updateWindow spends this budget on entries from
   * topIndex down.
   */
  private byte visibleRows;
  /**
   * Lines of the bottom entry that fit. paint draws at most 10 lines of every other entry.
   */
  private byte lastRowHeight;
  private byte topIndex;
  private byte bottomIndex;
  private byte selectedIndex;
  private DepotScreen owner;
  /**
   * Action codes for the open popup. Each code indexes labels and selects a case in the kind 105
   * branch.
   */
  private byte[] actions;


  /**
   * Order matters: position n is the label for action code n.
   */
  private static final String[] labels = {
    UiMessages.chatLabel,
    UiMessages.actionLabel,
    UiMessages.viewLabel,
    UiMessages.teamLabel,
    UiMessages.friendsLabel,
    UiMessages.blacklistLabel,
    UiMessages.reportLabel
  };

  private GameScreen subScreen;
  /**
   * State to return to when a message box or sub screen closes; -1 when none is pending.
   */
  private byte savedState = (byte) -1;

  public ListMenu(DepotScreen owner) {
    this.owner = owner;
    frame = new Rect();
    frame.x = 7;
    frame.y = 47;
    // The frame keeps a 7-pixel margin on both sides and 35 pixels clear at the bottom. With a
    // 320-pixel screen and 16-pixel font, height is 238 and visibleRows is (238 - 8) / 16 = 14.
    frame.width = GameConfig.screenWidth - (frame.x << 1);
    frame.height = GameConfig.screenHeight - frame.y - 35;
    visibleRows = (byte) ((frame.height - 8) / Utils.fontHeight);

    final SpriteSheet frameLeft = new SpriteSheet();
    final SpriteSheet frameRight = new SpriteSheet();
    // Both strips cut their pieces from the shared large layout image; the left set uses rows at y
    // 91 and the right set rows at y 103.
    frameLeft.image = frameRight.image = DepotScreen.layoutLarge.image;
    final short[][] leftRegions = new short[][]{
      new short[]{0, 91, 27, 12},
      new short[]{41, 91, 18, 12},
      new short[]{70, 91, 18, 12},
    };
    final short[][] rightRegions = new short[][]{
      new short[]{0, 103, 27, 12},
      new short[]{41, 103, 18, 12},
      new short[]{70, 103, 18, 12},
    };
    frameLeft.regions = leftRegions;
    frameRight.regions = rightRegions;
    leftColumn = new SpriteFrame[3];
    rightColumn = new SpriteFrame[3];
    for (int i = 0; i < 3; i++) {
      leftColumn[i] = new SpriteFrame(frameLeft, i);
      rightColumn[i] = new SpriteFrame(frameRight, i);
    }

    UiRenderer.setCount(3);
    setItems((String[]) null);
    final String text = Result.fillStrings(UiMessages.selectInstruction, new String[]{
      GameConfig.titleLabel, GameConfig.optionsLabel, GameConfig.okLabel, GameConfig.backLabel
      });
    UiRenderer.showNotice(text);
    // Starts in browse state with an empty list; setVisible(true) later gives the tab strip focus.
    kind = 101;
  }

  /**
   * Null gives an empty list. Entries wrap to the frame width minus margins, and the selection and
   * window return to the first entry.
   */
  public final void setItems(String[] names) {
    if (names == null) {
      items = new RichText[0];
    }
    else {
      items = new RichText[names.length];
    }
    for (int i = 0; i < items.length; i++) {
      items[i] = RichText.parse(names[i], Utils.font, GameConfig.screenWidth - 2 * frame.x - 18);
    }
    topIndex = 0;
    selectedIndex = 0;
    updateWindow();
  }

  public final void setVisible(boolean vis) {
    super.setVisible(vis);
    focused = vis;
  }

  /**
   * Subtracts each entry's line count from visibleRows, starting at topIndex; the entry that
   * brings the budget to zero or below is the last shown. With 14 rows and entries of 5, 5 and 6
   * lines, the budget goes 9, 4, -2, so bottomIndex is the third entry and lastRowHeight is 6 - 2
   * = 4. If everything fits, the last entry is bottom with the 10-line default.
   */
  private void updateWindow() {
    int count = visibleRows;
    for (byte i = topIndex; i < items.length; i++) {
      count -= items[i].getLineCount();
      if (count <= 0) {
        bottomIndex = i;
        lastRowHeight = (byte) (items[bottomIndex].getLineCount() + count);
        return;
      }
    }

    bottomIndex = (byte) (items.length - 1);
    lastRowHeight = 10;
  }

  public final Result handleKey(int key) {
    if (focused) {
      // On the third tab, key 2 is swallowed before the tab strip sees it.
      if (key == 2) {
        final int selected = UiRenderer.getSelectedIndex();
        if (selected == 2) {
          return new Result(2);
        }
      }
      final Result action = UiRenderer.scrollAction(key);
      if (action.code == 0) {
        // Values 97 and 101 move input into the list, but only when it has entries.
        if (action.value == 97) {
          if (items.length > 0) {
            items[selectedIndex].focusFirst();
            focused = false;
          }
        }
        else if (action.value == 101) {
          if (items.length > 0) {
            items[selectedIndex].focusFirst();
            focused = false;
          }
        }
        else if (action.value == 98 || action.value == 99) {
          owner.initLayoutsAndSelect();
        }
      }
      else if (action.code == 1) {
        setVisible(false);
        return action;
      }
      else if (key == 3) {
        setVisible(false);
        return new Result(1);
      }
    }
    else if (kind == 105) {
      final byte index_id = 1;
      final Result state = NumberedMenu.getMainInstance().handleKey(key);
      if (state.code == 0) {
        final int value = state.value;
        // Entry data slot 1 holds the user id that every action acts on.
        final int userId = items[selectedIndex].getSelectedData()[index_id];
        final String userName = items[selectedIndex].getSelectedText();
        final int userIndex = actions[value];
        switch (userIndex) {
          case 0:
            if (Battlefield.getInstance().getPlayer().getId() != userId) {
              InputFormScreen.setPending(userId, userName);
              InputFormScreen.setMode(3);
              InputFormScreen.setKind((byte) 0);
              InputFormScreen.getInstance().show();
              subScreen = InputFormScreen.getInstance();
              savedState = 101;
              kind = 111;
            }
            else {
              // Refusing to act on the player's own id shows an error and saves state 105, so
              // closing the box returns to the popup.
              MessageBox.getInstance().showError(UiMessages.cannotChatSelf);
              savedState = kind;
              kind = 103;
            }
            break;
          case 1:
            subScreen = new ChoiceScreen(userId, (byte) 3);
            savedState = 101;
            kind = 111;
            break;
          case 2:
            if (Battlefield.getInstance().getPlayer().getId() != userId) {
              subScreen = new ItemGridScreen(userId, (byte) 5);
              savedState = 101;
              kind = 111;
              // This case and case 4 also pass the new state to the owning screen.
              owner.setState(kind);
            }
            else {
              savedState = kind;
              MessageBox.getInstance().showError(UiMessages.cannotCheckSelf);
              kind = 103;
            }
            break;
          case 3:
            if (Battlefield.getInstance().getPlayer().getId() != userId) {
              subScreen = new TaskDialog((byte) 2, userId, userName);
              savedState = 101;
              kind = 111;
            }
            else {
              MessageBox.getInstance().showError(UiMessages.cannotTeamSelf);
              savedState = kind;
              kind = 103;
            }
            break;
          case 4:
            subScreen = new ProgressScreen((byte) 0, userId, userName);
            savedState = 101;
            kind = 111;
            owner.setState(kind);
            break;
          case 5:
            subScreen = new ProgressScreen((byte) 1, userId, userName);
            savedState = 101;
            kind = 111;
            break;
          case 6:
            InputFormScreen.setPending(userId, userName);
            InputFormScreen.setMode(3);
            InputFormScreen.setKind((byte) 3);
            InputFormScreen.getInstance().show();
            subScreen = InputFormScreen.getInstance();
            savedState = 101;
            kind = 111;
            break;
        }
      }
      else if (state.code == 1) {
        kind = 101;
        actions = null;
      }
    }
    else if (kind == 101) {
      // The highlight is cleared on every key and restored at the end of this branch unless focus
      // moved to the tab strip.
      items[selectedIndex].clearSelection();
      if (key == 22) {
        selectedIndex = topIndex;
        focused = true;
      }
      else if (key == 1) {
        if (selectedIndex < items.length - 1) {
          selectedIndex++;
          if (selectedIndex > bottomIndex) {
            topIndex++;
            updateWindow();
          }
        }
      }
      else if (key == 3) {
        if (selectedIndex > 0) {
          selectedIndex--;
          if (selectedIndex < topIndex) {
            topIndex--;
            updateWindow();
          }
        }
        else {
          focused = true;
        }
      }
      else if (key == 0) {
        if (selectedIndex != topIndex) {
          selectedIndex = topIndex;
        }
        else if (topIndex > 0) {
          // Page up: the first press moves the selection to the window's top. The next press walks
          // back from topIndex, subtracting line counts, until a full page of entries fits above.
          int count = visibleRows;
          for (byte i = topIndex; i >= 0; i--) {
            count -= items[i].getLineCount();
            if (count <= 0) {
              topIndex = i;
              updateWindow();
              break;
            }
          }
          // the page above did not fill the view: jump to the top
          if (count > 0) {
            topIndex = 0;
            selectedIndex = topIndex;
            updateWindow();
          }
        }
      } else if (key == 2) {
        // Page down: the first press selects the bottom entry, the next makes it the new top.
        if (selectedIndex != bottomIndex) {
          selectedIndex = bottomIndex;
        }
        else if (selectedIndex < items.length - 1) {
          topIndex = bottomIndex;
          updateWindow();
        }
      } else if (key == 21 || key == 5) {
        items[selectedIndex].focusFirst();
        if (selectedIndex >= 0 && items[selectedIndex].getSelectedIndex() >= 0) {
          final int[] itemValues = items[selectedIndex].getSelectedData();
          // The top byte of data slot 0 tags the entry; only entries tagged 99 open the popup. The
          // player's own entry offers action code 1, others offer codes 0, 1, 2 and 4.
          if (itemValues != null && (itemValues[0] >> 24) == 99) {
            final int itemId = itemValues[0] >> 24;
            if (itemId == 99) {
              final int userId = itemValues[1];
              actions = null;
              if (userId == Battlefield.getInstance().getPlayer().getId()) {
                actions = new byte[1];
                actions[0] = 1;
              }
              else {
                actions = new byte[4];
                actions[0] = 0;
                actions[1] = 1;
                actions[2] = 2;
                actions[3] = 4;
              }
            }
            // The popup is centred at five characters wide. It opens just below the selected
            // entry, found by summing line counts from topIndex. With a 16-pixel font and two
            // one-line entries, cy is 47 + 32 = 79, and 4 actions need 74 pixels. It is moved up
            // when it would pass frame.height and capped at 250.
            final int cx = (GameConfig.screenWidth - (5 * Utils.chineseCharWidth)) / 2;
            int cy = frame.y + (Utils.fontHeight * 0);
            for (int i = topIndex; i <= selectedIndex; i++) {
              cy += (items[i].getLineCount() * Utils.fontHeight);
            }
            if (cy + (actions.length * Utils.fontHeight) + 10 > frame.height) {
              cy = cy - ((actions.length * Utils.fontHeight) + 10) + Utils.fontHeight;
            }

            if (cy <= 16) {
              cy = frame.height;
            }
            if (cy > 250) {
              cy = 250;
            }
            final NumberedMenu menu = NumberedMenu.getMainInstance();
            final String[] names = new String[actions.length];
            for (int i = 0; i < actions.length; i++) {
              names[i] = labels[actions[i]];
            }
            menu.showItems(names, cx, cy);
            kind = 105;
          }
        }
      }
      if (!focused) {
        items[selectedIndex].focusFirst();
      }
    }
    else if (kind == 103) {
      if (MessageBox.getInstance().handleKey(key).code == 1) {
        kind = savedState;
        savedState = (byte) -1;
      }
    }
    else if (kind == 111) {
      final Result result = subScreen.handleInput(key);
      if (result.code == 1) {
        kind = savedState;
        savedState = (byte) -1;
      }
    }

    // Every path except the tab strip exits returns code 2, so the owner keeps this widget.
    return new Result(2);
  }

  /**
   * Draws tabs, frame and notice, then each visible entry. paintRange returns the next y position.
   * The selected entry gets a highlight bar only while the list has input.
   */
  public final void paint(Graphics g) {
    UiRenderer.drawItems(g, leftColumn, rightColumn, false, focused);
    UiRenderer.drawPanelFrame(g, frame.x, frame.y, frame.width, frame.height, 0x232D28, 255);
    UiRenderer.drawNotice(g);
    int clean_color = 0xFFFFFF;
    int cy = frame.y + 4 + (Utils.fontHeight * 0);
    int cx = frame.x + 9;
    for (int i = topIndex; i <= bottomIndex; i++) {
      byte lines = 10;
      if (i == bottomIndex) {
        lines = lastRowHeight;
      }

      if (!focused && visible && i == selectedIndex) {
        g.setColor(0x47584E);
        g.fillRect(frame.x + 8, cy, frame.width - 16, Math.min(lines, items[i].getLineCount()) * Utils.fontHeight);
      }
      cy = items[i].paintRange(g, cx, cy, 0, lines, Utils.fontHeight, 0xF9CD8A);
    }

    if (kind == 105) {
      g.setColor(clean_color);
      NumberedMenu.getMainInstance().paint(g);
    }
    else if (kind == 111) {
      subScreen.render(g);
    }
    else if (kind == 103) {
      MessageBox.getInstance().paint(g);
    }
  }

  /**
   * Forwards the frame tick to the current sub screen.
   */
  public final void update() {
    subScreen.update();
  }

  /**
   * Returns the constant 0, whatever state the kind field holds.
   */
  public final byte getKind() {
    return 0;
  }
}
