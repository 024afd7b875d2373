package unnamed;

public abstract class BaseDecoder extends ModeChooser
{
}
