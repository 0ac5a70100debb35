/**
 * Holds one sprite's position, size, kind, flags and phase, with no behaviour.
 */
public class SpriteData
{

	public SpriteData()
	{
	}

    public short x;
    public byte kind;
    public byte flags;
    public short width;
    public short height;
    public byte phase;
}
