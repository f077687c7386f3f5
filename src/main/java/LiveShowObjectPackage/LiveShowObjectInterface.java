package LiveShowObjectPackage;

/**
 *  An object of the show.
 */
public interface LiveShowObjectInterface
{
}
