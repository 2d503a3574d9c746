/*
 * Menu list that, while it has items, answers keys 0 and 2, key 3 at topIndex 0, and key 1 when
 * topIndex plus pageSize equals itemCount with Result(2); MenuList handles all other keys.
 */
package unnamed;

final class FixedList extends MenuList
{
	FixedList( NameEditScreen2 paramMenuDescription )
	{
		this( paramMenuDescription, (byte)0 );
	}

	private FixedList( NameEditScreen2 paramMenuDescription, byte paramByte )
	{
	}

	public final Result handleKey( int paramInt )
	{
		if ( itemCount > 0 )
		{
			if ( paramInt == 3 && topIndex == 0 )
				return new Result( 2 );
			if ( paramInt == 1 && topIndex + pageSize == itemCount )
				return new Result( 2 );
			if ( paramInt == 0 || paramInt == 2 )
				return new Result( 2 );
		}

		return super.handleKey( paramInt );
	}
}
