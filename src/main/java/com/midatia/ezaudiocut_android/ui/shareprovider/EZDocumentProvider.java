/*
 * Publishes the recording directory as one storage root for Android's document framework, with
 * absolute file paths serving as both root and document IDs. queryRoots describes that root.
 * queryDocument, queryChildDocuments and openDocument first pass each ID through getFileForDocId,
 * which accepts only paths that resolve to the directory or something inside it. includeFile
 * builds each document row: it takes the file name without folder and extension as a uuid, and the
 * newest database record with that uuid supplies the display name, with the on-disk name as the
 * fallback.
 */
package com.midatia.ezaudiocut_android.ui.shareprovider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;

import app.data.AudioListDao;
import app.data.AudioListModel;
import app.audio.edit.PathManager;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class EZDocumentProvider extends DocumentsProvider {
    /**
     * Default root columns when the caller passes a null projection; queryRoots never fills the
     * summary or available-bytes columns, so they come back null.
     */
    public static final String[] ROOT_PROJECTION = new String[]{DocumentsContract.Root.COLUMN_ROOT_ID,
            DocumentsContract.Root.COLUMN_SUMMARY, DocumentsContract.Root.COLUMN_FLAGS,
            DocumentsContract.Root.COLUMN_TITLE, DocumentsContract.Root.COLUMN_DOCUMENT_ID,
            DocumentsContract.Root.COLUMN_ICON, DocumentsContract.Root.COLUMN_AVAILABLE_BYTES
    };

    /**
     * Default document columns; includeFile fills all six of them.
     */
    public static final String[] DOCUMENT_PROJECTION = new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_FLAGS,
            DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED};

    @Override
    public boolean onCreate() {
        // Nothing is prepared here; the directory and the database are read on each query.
        return true;
    }


    @Override
    public Cursor queryRoots(String[] projection) {
        if (projection == null) {
            projection = ROOT_PROJECTION;
        }

        final MatrixCursor result = new MatrixCursor(projection);
        String rootPath = PathManager.getInstance().getRecordDir();
        File parentFile = new File(rootPath);
        MatrixCursor.RowBuilder row = result.newRow();
        // The root ID and its document ID are the same absolute path, so the framework can hand it
        // straight back to queryChildDocuments, where it passes the getFileForDocId check as the
        // base directory itself.
        row.add(DocumentsContract.Root.COLUMN_ROOT_ID, parentFile.getAbsolutePath());
        row.add(DocumentsContract.Root.COLUMN_DOCUMENT_ID, parentFile
                .getAbsolutePath());
        row.add(DocumentsContract.Root.COLUMN_TITLE, getContext().getString(R.string.app_name));
        // Marks the root as local to the device, as able to create documents, and as able to
        // answer is-child questions.
        row.add(DocumentsContract.Root.COLUMN_FLAGS, DocumentsContract.Root.FLAG_LOCAL_ONLY
                | DocumentsContract.Root.FLAG_SUPPORTS_CREATE | DocumentsContract.Root.FLAG_SUPPORTS_IS_CHILD);
        row.add(DocumentsContract.Root.COLUMN_ICON, R.mipmap.ic_launcher);

        return result;
    }


    @Override
    public String getDocumentType(String documentId) {
        final File file = new File(documentId);
        if (file.isDirectory()) {
            return DocumentsContract.Document.MIME_TYPE_DIR;
        } else {
            int index = file.getName().lastIndexOf('.');
            if (index >= 0) {
                final String suffix = file.getName().substring(index + 1);
                final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
                if (mime != null) {
                    return mime;
                }
            }
        }

        return "audio/*";
    }


    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        if (projection == null) {
            projection = DOCUMENT_PROJECTION;
        }
        final MatrixCursor result = new MatrixCursor(projection);
        // An ID outside the recording directory gives an empty cursor instead of an error.
        if (getFileForDocId(documentId) != null) {
            includeFile(result, new File(documentId));
        }
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection,
                                      String sortOrder) {
        if (projection == null) {
            projection = DOCUMENT_PROJECTION;
        }

        final MatrixCursor result = new MatrixCursor(projection);
        if (getFileForDocId(parentDocumentId) == null) {
            return result;
        }
        final File parent = new File(parentDocumentId);
        // Lists one level only and skips names that start with a dot; subdirectories appear as
        // rows that getDocumentType reports as directories.
        for (File file : parent.listFiles()) {
            if (!file.getName().startsWith(".")) {
                includeFile(result, file);
            }
        }
        return result;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode,
                                             CancellationSignal signal) throws FileNotFoundException {
        final File file = getFileForDocId(documentId);
        if (file == null) {
            throw new FileNotFoundException(documentId);
        }
        // The file is opened read-only, whatever mode the caller requests.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private File getFileForDocId(String documentId) {
        if (documentId == null) {
            return null;
        }
        try {
            // Both paths are made canonical before the comparison, so ".." segments and symbolic
            // links are resolved first. The trailing separator added to the prefix stops a sibling
            // such as "/rec2/a" from matching base "/rec".
            String basePath = new File(PathManager.getInstance().getRecordDir()).getCanonicalPath();
            File file = new File(documentId).getCanonicalFile();
            String filePath = file.getPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (filePath.equals(basePath) || filePath.startsWith(prefix)) {
                return file;
            }
        } catch (IOException e) {
            // A canonicalization failure is treated the same as a path outside the directory, so
            // null is returned.
            e.printStackTrace();
        }
        return null;
    }

    public final void includeFile(MatrixCursor result, File file) {
        final MatrixCursor.RowBuilder row = result.newRow();
        String docPath = file.getAbsolutePath();
        row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, docPath);
        // the file name without folder and extension is the uuid stored in the database
        String uuid;
        if (TextUtils.isEmpty(docPath)) {
            uuid = "";
        } else {
            // For example, "/rec/abc.m4a" gives "abc.m4a" after the last slash, and then "abc"
            // once the last dot is cut off.
            int slashIndex = docPath.lastIndexOf("/");
            if (slashIndex != -1) {
                uuid = docPath.substring(slashIndex + 1);
                int dotIndex = uuid.lastIndexOf(".");
                if (dotIndex != -1) {
                    uuid = uuid.substring(0, dotIndex);
                }
            } else {
                int dotIndex = docPath.lastIndexOf(".");
                if (dotIndex != -1) {
                    uuid = docPath.substring(0, dotIndex);
                } else {
                    uuid = docPath;
                }
            }
        }
        String docName = "";
        AudioListDao audioListDao = ((EZAudioCutAPP) EZAudioCutAPP.appContext).getAudioListDao();
        ArrayList<AudioListModel> list;
        try {
            QueryBuilder<AudioListModel, Integer> queryBuilder = audioListDao.dao.queryBuilder();
            // Records are sorted newest first by createDate, so list.get(0) is the latest record
            // when several records share one uuid.
            queryBuilder.orderBy("createDate", false);
            Where<AudioListModel, Integer> where = queryBuilder.where();
            where.eq("uuid", uuid);
            list = (ArrayList<AudioListModel>) where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            // A failed query leaves the list null, and the on-disk name is used.
            list = null;
        }
        if (list != null && list.size() > 0) {
            AudioListModel model = list.get(0);
            docName = model.fileName + "." + model.fileType;
        }
        if (docName == null || docName.length() == 0) {
            docName = file.getName();
        }
        row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, docName);
        row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, getDocumentType(file.getAbsolutePath()));
        // Copy is the only operation this flag grants on each document.
        row.add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_SUPPORTS_COPY);
        // Size and modification time are read from the file on disk, not from the database record.
        row.add(DocumentsContract.Document.COLUMN_SIZE, file.length());
        row.add(DocumentsContract.Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }
}
