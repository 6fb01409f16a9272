/*
 * Stand-in for Google's Android support library (not served here): only the members this app calls,
 * handing on to the platform API.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares app files as content:// URIs. The provider is declared in the manifest with its authority
 * and the meta-data "android.support.FILE_PROVIDER_PATHS" naming an XML resource whose
 * files-path, cache-path and external-path entries give the roots (name -> folder). A file maps to
 * content://authority/name/relative-path under the root that holds it.
 */
public class FileProvider extends ContentProvider {

    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    private static final HashMap<String, HashMap<String, File>> _rootsByAuthority = new HashMap<>();

    private HashMap<String, File> _roots;

    //region Roots

    private static HashMap<String, File> getRoots(Context context, String authority, ProviderInfo info) {
        synchronized (_rootsByAuthority) {
            HashMap<String, File> roots = _rootsByAuthority.get(authority);
            if (roots == null) {
                if (info == null) {
                    info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
                }
                if (info == null) {
                    throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
                }
                try {
                    roots = parseRoots(context, info);
                }
                catch (IOException | XmlPullParserException e) {
                    throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
                }
                _rootsByAuthority.put(authority, roots);
            }
            return roots;
        }
    }

    private static HashMap<String, File> parseRoots(Context context, ProviderInfo info) throws IOException, XmlPullParserException {
        HashMap<String, File> roots = new HashMap<>();
        XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
        if (parser == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            File base = null;
            String tag = parser.getName();
            // Only files-path, cache-path and external-path are read here; the support library
            // also accepts other tags, such as external-files-path and external-cache-path, which
            // this stub skips.
            if ("files-path".equals(tag)) {
                base = context.getFilesDir();
            }
            else if ("cache-path".equals(tag)) {
                base = context.getCacheDir();
            }
            else if ("external-path".equals(tag)) {
                base = Environment.getExternalStorageDirectory();
            }
            if (base != null) {
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                roots.put(name, new File(base, path != null ? path : "").getCanonicalFile());
            }
        }
        parser.close();
        return roots;
    }

    //endregion


    //region Files & URIs

    /**
     * Throws IllegalArgumentException when no configured root holds the file.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        HashMap<String, File> roots = getRoots(context, authority, null);
        String path;
        try {
            path = file.getCanonicalPath();
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // The root holding the file with the longest path wins.
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots.entrySet()) {
            String rootPath = root.getValue().getPath();
            if ((path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/"))
                    && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rootPath = best.getValue().getPath();
        String relative = path.substring(Math.min(path.length(), rootPath.endsWith("/") ? rootPath.length() : rootPath.length() + 1));
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + "/" + Uri.encode(relative, "/")).build();
    }

    private File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        int splitIndex = path.indexOf('/', 1);
        String name = Uri.decode(path.substring(1, splitIndex));
        File root = _roots.get(name);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        // The support library resolves this file's canonical path and throws SecurityException
        // when it lies outside the root; this stub returns the decoded path under the root without
        // that check.
        return new File(root, Uri.decode(path.substring(splitIndex + 1)));
    }

    //endregion


    //region ContentProvider

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // The support library's attachInfo also throws SecurityException when the provider is
        // exported or does not grant URI permissions; this stub checks neither.
        super.attachInfo(context, info);
        _roots = getRoots(context, info.authority, info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * The MIME type follows the file's extension; without a known one it is application/octet-stream.
     */
    @Override
    public String getType(Uri uri) {
        File file = getFileForUri(uri);
        int dotIndex = file.getName().lastIndexOf('.');
        if (dotIndex >= 0) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(dotIndex + 1));
            if (mimeType != null) {
                return mimeType;
            }
        }
        return "application/octet-stream";
    }

    /**
     * One row with the file's display name and size (or the requested ones of those two columns).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int count = 0;
        for (String column : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                columns[count] = OpenableColumns.DISPLAY_NAME;
                values[count++] = file.getName();
            }
            else if (OpenableColumns.SIZE.equals(column)) {
                columns[count] = OpenableColumns.SIZE;
                values[count++] = file.length();
            }
        }
        String[] resultColumns = new String[count];
        Object[] resultValues = new Object[count];
        System.arraycopy(columns, 0, resultColumns, 0, count);
        System.arraycopy(values, 0, resultValues, 0, count);
        MatrixCursor cursor = new MatrixCursor(resultColumns, 1);
        cursor.addRow(resultValues);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getFileForUri(uri).delete() ? 1 : 0;
    }

    //endregion
}
