/*
 * Static helpers that copy files and streams, delete directory trees, read the "_data" column of a
 * content row and turn a content, document or file Uri into a local path. getPathFromUri reads
 * paths from the external storage, downloads and media providers through getDataColumn. For other
 * content Uris it copies the data into the app's files directory with copyUriToFile, which streams
 * through copyStream. Most methods report a failure by returning false or null instead of
 * throwing; copyStream passes IOException on to its caller.
 */
package app.audio.edit;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件处理工具类
 * 
 */
public class FileUtils {
    /**
     * 将URI指向的内容复制到目标文件
     * 
     * @param context 应用上下文
     * @param source 源文件URI
     * @param dest 目标文件
     * @return 是否复制成功
     */
    public static boolean copyUriToFile(final Context context, final Uri source, final File dest) {
        // The stream comes from the content resolver and is closed by try-with-resources even when
        // opening the destination throws; a null stream from the resolver yields false.
        try (InputStream is = context.getContentResolver().openInputStream(source)) {
            if (is==null)
                return false;
            
            // Opening dest creates it or truncates an existing file.
            OutputStream os = new FileOutputStream(dest);
            // 复制流
            copyStream(is,os);
            // copyStream has already closed both streams through its buffered wrappers, so these
            // calls act on closed streams.
            is.close();
            os.close();

            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception from opening or copying, which was printed above.
        return false;
    }

    /**
     * 复制文件
     * @param source 源文件路径
     * @param destination 目标文件路径
     * @return 是否复制成功
     */
    public static boolean copyFile(String source, String destination) {
        // 检查源文件是否存在
        if (!new File(source).exists()) {
            // A missing source is reported before the destination is opened, so an existing
            // destination keeps its content.
            Log.i("FileUtils is copyFile：", "源文件不存在");
            return false;
        }

        // 创建目标文件
        File destinationFile = new File(destination);
        // An existing destination is overwritten; any IOException returns false.
        // Both streams are closed on every path, including an exception.
        try (// 打开源文件输入流
             FileInputStream inputStream = new FileInputStream(source);
             // 创建目标文件输出流
             FileOutputStream outputStream = new FileOutputStream(destinationFile)) {

            // Data moves in 4096-byte chunks; the last read may fill only part of the buffer, so
            // only bytesRead bytes are written each time.
            byte[] buffer = new byte[4096];
            int bytesRead;

            // 读取源文件并写入目标文件
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // 关闭流
            inputStream.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制输入流到输出流
     * 
     * @param input 输入流
     * @param output 输出流
     * @return 复制的字节数
     * @throws IOException 如果发生IO错误
     */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        // The same 2048-byte size serves the read buffer and both buffered wrappers.
        final int BUFFER_SIZE = 2048;
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                // count sums the bytes actually read, e.g. reads of 2048 and 500 bytes return
                // 2548.
                count += n;
            }
            // Flushing pushes the last partial buffer to output; if it throws, the finally block
            // still closes both streams before the exception leaves.
            out.flush();
        } finally {
            // Closing the wrappers also closes the underlying input and output, so callers get
            // both streams closed; close errors are only printed so they do not replace an earlier
            // exception.
            try {
                out.close();
            } catch (IOException e) {  e.printStackTrace();  }
            try {
                in.close();
            } catch (IOException e) {  e.printStackTrace();  }
        }
        return count;
    }

    /**
     * 将输入流保存为文件
     * @param inputStream 输入流
     * @param targetPath 目标文件路径
     */
    public static boolean saveStreamToFile(InputStream inputStream, String targetPath) {
        // The target is created or truncated; inputStream is closed on every path, also when the
        // target cannot be opened, and any exception returns false.
        File targetFile = new File(targetPath);
        // The caller's stream is closed when this block exits, on success and on failure alike.
        try (inputStream) {
            OutputStream outputStream = new FileOutputStream(targetFile);

            // copyStream closes both streams itself, so the close below and the try-with-resources
            // act on closed streams.
            copyStream(inputStream,outputStream);

            outputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 递归删除目录及其内容
     * 
     * @param targetFile 目标文件或目录
     * @return 是否删除成功
     */
    public static boolean deleteRecursively(File targetFile) {
        // Only an existing directory is handled; a missing path or a plain file returns false, and
        // a plain file is not deleted.
        if (targetFile.exists() && targetFile.isFile() == false) {
            // Files are deleted directly and subdirectories by recursion, so each directory is
            // emptied before its own delete.
            for (File file : targetFile.listFiles()) {
                if (file.isFile() == true) {
                    file.delete();
                } else if (file.isDirectory() == true) {
                    deleteRecursively(file);
                }
            }
            // The result of every delete is ignored, so true means the walk ran, not that
            // everything was removed.
            targetFile.delete();
            return true;
        }
        return false;
    }

    /**
     * 从URI获取数据列（通常是文件路径）
     * 
     * @param context 应用上下文
     * @param uri 目标URI
     * @param selection SQL选择语句
     * @param selectionArgs 选择参数
     * @return 数据列的值
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // _data is the MediaStore column that holds a file system path; only that column is
        // requested.
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first matching row is read; no row, a missing column or any exception gives
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // The cursor is closed on every path, including the early return inside try.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 获取文件长度
     * @param filePath 文件路径
     * @return 文件长度
     */
    public static long getFileLength(String filePath) {
        File file = new File(filePath);
        // File.length returns 0 for a path that does not exist, so 0 cannot tell an empty file
        // from a missing one.
        return file.length();
    }

    /**
     * 获取文件的完整路径
     * @param context 应用上下文
     * @param uri 目标URI
     * @return 文件的完整路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // 检查是否为文档URI
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 检查是否为外部存储文档
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Storage document ids look like "primary:Music/a.mp3": split gives type "primary"
                // and the relative path, which is joined to the external storage root; other
                // volumes fall through to null.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    // 返回外部存储目录/文件名
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // 处理下载文档
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Recent versions also give ids such as "raw:/storage/emulated/0/Download/a.mp3",
                // which hold the path, and "msf:42", which has no row here.
                if (id.startsWith("raw:"))
                    return id.substring(4);
                // Only a purely numeric id such as "42" is looked up, as row 42 of the public
                // downloads table.
                if (!TextUtils.isDigitsOnly(id))
                    return null;
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);
            }
            // 处理媒体文档
            else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media ids look like "audio:42": the prefix picks the image, video or audio
                // table, and the number becomes the _id selection argument.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    // 图片
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    // 视频
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    // 音频
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[] {
                        split[1]
                };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        // 处理content方案的URI
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Google相册直接返回最后一段路径
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority()))
                return uri.getLastPathSegment();

            // 将内容复制到应用文件目录并返回其路径
            File filesDir = context.getFilesDir();
            String fileName = null;
            String path = uri.getPath();
            // The last path segment becomes the file name, e.g. "/external/audio/media/42" gives
            // "42"; a path ending in "/" gives an empty name and a null result.
            int cut = path.lastIndexOf('/');
            if (cut != -1)
                fileName = path.substring(cut + 1);

            if (!TextUtils.isEmpty(fileName)) {
                // Uris whose paths end in the same segment map to this same file, so a later copy
                // overwrites an earlier one.
                File copyFile = new File(filesDir + File.separator + fileName);
                // A name such as ".." would resolve outside filesDir, so it is rejected with null
                // before anything is written.
                if (!isInsideDir(filesDir, copyFile))
                    return null;
                // A failed copy leaves no file there, so callers find the path missing instead
                // of reading a partial or older copy.
                if (!copyUriToFile(context, uri, copyFile))
                    copyFile.delete();
                return copyFile.getAbsolutePath();
            }

            return null;
        }
        // 处理file方案的URI
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            return uri.getPath();
        }

        // Non-document Uris with another scheme, and document Uris whose provider or volume is not
        // matched above, end here.
        return null;
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so a sibling such as "files2" is not taken as inside
            // "files", and the directory itself does not count as inside; canonical paths resolve
            // ".." and links first.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside.
            return false;
        }
    }
}
