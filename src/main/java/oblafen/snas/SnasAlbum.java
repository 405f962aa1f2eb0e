package oblafen.snas;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo album of a social network user; getPhotoAlbumContent fills its photos.
 */
public class SnasAlbum
{
    public String id;
    public String name;
    /** The photos, as local file paths, once fetched. */
    public final List photos = new ArrayList();
}
