/*
 * Works with the Storage Access Framework on the external storage documents provider. It builds
 * tree URIs for the primary volume and resolves relative paths to document URIs by querying
 * children level by level. It reads a tree's file count from document metadata, and walks a tree
 * breadth-first, opening each file read-only and passing raw descriptors in batches of 20 to an
 * FdConsumer. The instance is created by init and fetched with getInstance. A traversing flag, set
 * by startTraverse and cleared by stopTraverse, gates traverse and is checked during the walk, so
 * startTraverse must come before traverse.
 */
package storage;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.Q)
public class StorageAccessManager {
    private static final String LOG_TAG = "StorageAccessManager";
    public static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Tree document id of the primary volume root; appending a relative path gives ids such as
     * "primary:Download".
     */
    public static final String PRIMARY_ROOT_ID = "primary:";
    /**
     * Last path segment that marks a URI as listing a document's children.
     */
    private static final String CHILDREN_SEGMENT = "children";
    // passed to the consumer with every batch of descriptors
    public static int limit = 10000;
    /**
     * Number of descriptors gathered before each consume call.
     */
    private static final int BATCH_SIZE = 20;
    /**
     * Set by init and cleared by release; getInstance returns null outside that span.
     */
    private static volatile StorageAccessManager instance;
    private ContentResolver resolver;
    /**
     * Walk flag: traverse does nothing while false, and the walk stops at its next check once it
     * turns false.
     */
    private boolean traversing;

    private StorageAccessManager(Context context) {
        resolver = context.getContentResolver();
        traversing = false;
    }


    /**
     * Checked exceptions from close are swallowed, but runtime exceptions are rethrown to the
     * caller.
     */
    private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    private Uri toChildrenUri(Uri uri){
        if(isChildrenUri(uri)){
            return uri;
        } else {
            return DocumentsContract.buildChildDocumentsUriUsingTree(uri,
                    DocumentsContract.getTreeDocumentId(uri));
        }
    }

    /**
     * Resolves a relative path one level at a time by querying each directory's children. Example:
     * "./Music/rock" becomes "Music/rock"; the root listing is searched for a directory named
     * "Music", then Music's listing for any entry named "rock". Returns that entry's children URI,
     * the root for "" or "/", and null on bad arguments, a failed query or a missing segment.
     */
    public static Uri findChildUri(Context context, Uri rootUri, String relativePath) {
        if(context == null || rootUri == null || relativePath == null){
            SDKLogger.writeLogEntry(LOG_TAG, "illegal argument on findChildUriFromDirUri");
            return null;
        }
        if(relativePath.equals("/") || relativePath.equals("")){
            return rootUri;
        }
        ContentResolver resolver = context.getContentResolver();
        if(resolver == null){
            SDKLogger.writeLogEntry(LOG_TAG, "getContentResolver fail");
            return null;
        }
        String path = relativePath;
        // Every leading separator or "./" is removed, so "./a" and "/a" both resolve as "a"; a name
        // starting with a dot keeps that dot.
        while (path.startsWith(File.separator) || path.startsWith("." + File.separator)) {
            path = path.substring(path.indexOf(File.separator) + 1);
        }
        // Building a File normalizes the path, dropping repeated and trailing separators before
        // the split.
        File file = new File(path);
        path = file.getPath();
        String[] segments = path.split(File.separator);
        Uri treeUri = rootUri;
        // The search starts from the children listing of the root tree document.
        Uri docUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, DocumentsContract.getTreeDocumentId(treeUri));
        Cursor cursor = null;
        for (int i = 0; i < segments.length; i++) {
            try {
                String segment = segments[i];
                if (segment == null || segment.length() < 1) {
                    continue;
                }
                // Only the last segment may match a non-directory; earlier segments must be
                // directories to descend into.
                boolean isFinal = i == segments.length - 1;
                cursor = resolver.query(docUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                        DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
                if (cursor == null) {
                    SDKLogger.writeLogEntry(LOG_TAG, "contentResolver query fail: " + Uri.decode((docUri).toString()));
                    return null;
                }
                // updated stays the same object as docUri unless a directory match replaces it,
                // which the reference check below detects.
                Uri updated = docUri;
                Uri childUri;
                while(cursor.moveToNext()) {
                    String docId = cursor.getString(0);
                    String mimeType = cursor.getString(1);
                    String displayName = cursor.getString(2);
                    // Child URIs are always built against rootUri's tree, whatever level is being
                    // searched.
                    childUri = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, docId);
                    if (isFinal){
                        if(displayName.equals(segment)) {
                            return childUri;
                        }
                    } else {
                        if (mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR)
                                && displayName.equals(segment)) {
                            updated = childUri;
                            break;
                        }
                    }
                }
                // No matching directory at this level ends the search with null.
                if (updated != docUri) {
                    docUri = updated;
                } else {
                    SDKLogger.writeLogEntry(LOG_TAG, "can not find Uri: " + path + " from " + rootUri.toString());
                    return null;
                }
            } catch (Throwable e) {
                SDKLogger.writeLogEntry(LOG_TAG, "can not find Uri: " + path + " from " + rootUri.toString());
                SDKLogger.writeLogEntry(LOG_TAG, e.toString());
                return null;
            } finally {
                // Runs for each segment, including on every return, so each cursor is closed.
                FileUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    /**
     * Looks up the Download folder by querying the primary root, so it returns null when no such
     * folder is listed.
     */
    public static Uri findDownloadUri(Context context){
        Uri rootUri = getRootUri();
        if(rootUri == null)
            return null;
        return findChildUri(context, rootUri, "Download");
    }

    /**
     * Builds the Download tree URI directly as id "primary:Download" without querying, so it does
     * not check that the folder exists.
     */
    public static Uri downloadTreeUri(){
        Uri rootUri = getRootUri();
        if(rootUri == null)
            return null;
        String docId = DocumentsContract.getTreeDocumentId(rootUri) + "Download";
        return DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, docId);
    }

    /**
     * Reads the tree count from the metadata of the URI's children listing. Returns -1 when no
     * metadata is returned or the call fails; a bundle without the key gives 0 from getLong.
     */
    public long getFilesCount(Uri uri){
        if(uri == null){
            SDKLogger.writeLogEntry(LOG_TAG, "getFilesCount: Parameter uri is null");
            throw new IllegalArgumentException("Invalid Parameter. Uri cannot be null.");
        }

        try{
            Uri toUri = toChildrenUri(uri);
            BaseBundle bundle = DocumentsContract.getDocumentMetadata(resolver, toUri);
            if(bundle != null) {
                return bundle.getLong("android:metadataTreeCount");
            }
        }catch (Throwable e) {
            SDKLogger.writeLogEntry(LOG_TAG, "Exception on getFilesCount: " + e.getMessage());
        }

        return -1;
    }

    public static Uri getRootUri() {
        return DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, PRIMARY_ROOT_ID);
    }

    /**
     * Null until init runs and again after release.
     */
    public static StorageAccessManager getInstance(){
        return instance;
    }

    /**
     * Only the first successful call creates the instance; later calls keep it and ignore their
     * context.
     */
    public static void init(@NonNull Context context){
        if (context == null)
            throw new IllegalArgumentException("context cannot be null.");

        if (instance == null){
            synchronized (StorageAccessManager.class){
                if (instance == null){
                    instance = new StorageAccessManager(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Only clears the shared reference; code already holding this object can still use it.
     */
    public void release(){
        synchronized (StorageAccessManager.class){
            instance = null;
        }
    }


    /**
     * A URI with no path segments is never a children URI.
     */
    private boolean isChildrenUri(Uri uri){
        List<String> segments = uri.getPathSegments();
        if(segments.size() < 1)
            return false;

        if(CHILDREN_SEGMENT.equals(segments.get(segments.size() - 1))){
            return true;
        } else {
            return false;
        }
    }


    /**
     * Must be called before traverse, which otherwise returns 0 without walking.
     */
    public void startTraverse(){
        traversing = true;
    }

    /**
     * Opens the document read-only and detaches the raw descriptor, so closing the wrapper in
     * finally leaves it open and the caller owns the returned number. Returns -1 when opening
     * fails or yields null.
     */
    public int openDetachedFd(@NonNull Uri uri){
        if(uri == null)
            throw new IllegalArgumentException("Invalid Parameter. Cannot be null.");

        ParcelFileDescriptor pfd = null;
        try{
            pfd = resolver.openFileDescriptor(uri, "r");
            if(pfd == null){
                SDKLogger.writeLogEntry(LOG_TAG, "Cannot open, uri(" + uri.toString() + ").");
                return -1;
            }

            return pfd.detachFd();
        }catch(Throwable e){
            e.printStackTrace();
            return -1;
        }finally {
            closeQuietly(pfd);
        }
    }

    /**
     * Returns the number of descriptors handed out during the walk.
     */
    public int traverse(@NonNull Uri uri, @NonNull FdConsumer consumer){
        if(uri == null || consumer == null)
            throw new IllegalArgumentException("Invalid Parameter. Cannot be null.");

        if(!traversing)
            return 0;
        else
            return traverseDirectory(uri, consumer);
    }

    /**
     * Breadth-first walk: directories wait in a FIFO list and are queried in order, while each
     * file found is opened and its detached descriptor collected. Example: 45 readable files give
     * consume calls after 20 and 40, then a final call holding 5 descriptors with the other 15
     * slots at -1, and a return of 45.
     */
    private int traverseDirectory(Uri dir, FdConsumer consumer) {
        int fdIndex = 0;
        int[] fds = new int[BATCH_SIZE];
        int totalCount = 0;
        Uri rootUri = toChildrenUri(dir);
        List<Uri> directories = new LinkedList<>();
        directories.add(rootUri);
        SDKLogger.writeTaggedLog(LOG_TAG, "updateDirectoryEntries " + dir.toString());
        // -1 marks an empty slot, so consumers and the cleanup loop can tell used slots from
        // unused ones.
        Arrays.fill(fds, -1);
        ParcelFileDescriptor pfd = null;
        Cursor cursor = null;
        try{
            while (true) {
                if (!traversing){
                    SDKLogger.writeLogEntry(LOG_TAG, "stop to traverse for list scan");
                    break;
                }
                if(directories.isEmpty()){
                    SDKLogger.writeTaggedLog(LOG_TAG, "complete to traverse for list scan");
                    break;
                }
                Uri doc = directories.remove(0);
                // The previous directory's cursor is closed before the next query replaces it.
                closeQuietly(cursor);
                cursor = resolver.query(doc, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                        DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
                if (cursor == null) {
                    SDKLogger.writeLogEntry(LOG_TAG, "cursor is null while traversing: " + Uri.decode((doc).toString()));
                    // A directory whose query returns null is skipped, and the walk goes on with
                    // the rest of the list.
                    continue;
                }
                // The flag is also checked per row, so a stop takes effect in the middle of a
                // large directory.
                while (traversing && cursor.moveToNext()) {
                    String docId = cursor.getString(0);
                    String mimeType = cursor.getString(1);
                    String name = cursor.getString(2);
                    // Built against the starting tree; the same URI serves as the next query for a
                    // directory or as the target to open for a file.
                    Uri curDoc = DocumentsContract.buildChildDocumentsUriUsingTree(dir, docId);
                    if (mimeType.equals(DocumentsContract.Document.MIME_TYPE_DIR)) {
                        directories.add(curDoc);
                    } else {

                        try {
                            pfd = resolver.openFileDescriptor(curDoc, "r");
                        } catch (Exception e) {
                            SDKLogger.writeLogEntry(LOG_TAG, "cannot open while traversing: " + e.getMessage());
                            pfd = null;
                        }
                        if(pfd == null){
                            SDKLogger.writeLogEntry(LOG_TAG, "descriptor is null: " + Uri.decode((curDoc).toString()));
                            // A null or unopenable descriptor skips the file without counting it,
                            // so totalCount is the number of descriptors actually handed out.
                            continue;
                        }
                        totalCount += 1;
                        // After detachFd the raw descriptor belongs to the batch, and closing pfd
                        // below leaves it open.
                        fds[fdIndex++] = pfd.detachFd();
                        if(fdIndex == fds.length){
                            // The whole array is passed each time, and the slots are reset to -1
                            // once consume returns.
                            int done = consumer.consume(limit, fds);
                            Arrays.fill(fds, -1);
                            fdIndex = 0;
                            // A result of -100 ends only the current directory's listing; the
                            // outer loop goes on with the queued directories.
                            if (done == -100){
                                break;
                            }
                        }
                        closeQuietly(pfd);
                        pfd = null;
                    }
                }
            }

            // The final partial batch is passed on only when the walk was not stopped, so a
            // stopTraverse during the walk closes up to 19 opened descriptors instead.
            if(traversing){
                // flush fds
                if(fdIndex > 0){
                    consumer.consume(limit, fds);
                }
            } else {
                // Descriptors still in the array are wrapped again with adoptFd so closing them
                // releases them.
                for (int fd : fds) {
                    if (fd != -1)
                        closeQuietly(ParcelFileDescriptor.adoptFd(fd));
                }
            }
        }catch( Throwable t){
            try {
                SDKLogger.writeLogEntry(LOG_TAG, "exception while traverse" + t.getMessage());
            }finally {
                closeQuietly(pfd);
                closeQuietly(cursor);
            }
        }

        closeQuietly(pfd);
        closeQuietly(cursor);
        return totalCount;
    }

    /**
     * Clears the flag the walk checks at each directory and row.
     */
    public void stopTraverse(){
        traversing = false;
    }

    public StorageAccessManager() {}
}
