/**
 * Holds one board cell: its brick type, its fixed column and row, a countdown in width, state
 * bits in height and the clear animation phase, with no behaviour.
 */
public class SpriteData
{

	public SpriteData()
	{
	}

    public short type;
    public byte column;
    public byte row;
    public short width;
    public short height;
    public byte phase;
}
