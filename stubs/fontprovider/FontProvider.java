// Stand-in for a downloadable-font provider app, which no machine here has. It holds one font, a copy
// of DejaVu Sans Mono Oblique from Debian's fonts: the platform's font query for its name gets one row,
// any other query none, and the row's file opens that font.
package fontprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FontProvider extends ContentProvider {
    public static final String QUERY = "DejaVu Sans Mono";
    private static final String FILE = "DejaVuSansMono-Oblique.ttf";

    @Override
    public boolean onCreate() {
        return true;
    }

    // FontsContract asks with the selection "query = ?"
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Only _ID is returned, so FontsContract falls back to its defaults: weight 400, not
        // italic, result code OK, and a file URI built from the ID.
        MatrixCursor cursor = new MatrixCursor(new String[] {FontsContract.Columns._ID});
        if (QUERY.equals(selectionArgs[0])) {
            cursor.addRow(new Object[] {1});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Every URI and mode open the same read-only copy.
        File file = new File(getContext().getCacheDir(), FILE);
        try (InputStream font = FontProvider.class.getResourceAsStream(FILE)) {
            Files.copy(font, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
