/*
 * Returns a recording to the app that started this activity for a result. On a tap it copies the
 * chosen recording into a fresh folder under the external cache, wraps the copy in a FileProvider
 * Uri and finishes the activity with that Uri as its result. A missing or uncopyable source shows
 * a toast and leaves the activity open.
 */
package app.share.listeners;

import android.content.Intent;
import android.net.Uri;
import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.shareprovider.AudioShareProviderActivity;

import app.audio.edit.FileUtils;
import app.audio.edit.PathManager;
import app.data.AudioListModel;

import java.io.File;
import java.util.UUID;

/**
 * 分享文件选择
 */
public class ShareFileClickListener implements View.OnClickListener {

    public final AudioShareProviderActivity.AudioAdapter adapter;
    public final int position;

    public ShareFileClickListener(AudioShareProviderActivity.AudioAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AudioShareProviderActivity context = this.adapter.activity;
        int index = this.position;
        Uri uri;
        // 获取文件
        AudioListModel audioListModel = context.audioItems.get(index);
        String filePath = PathManager.getInstance().getRecordDir() + "/" + audioListModel.uuid + "." + audioListModel.fileType;
        // The source is checked first, so a missing recording shows a toast instead of producing
        // an empty result.
        if (!new File(filePath).exists()) {
            Toast.makeText(context, R.string.share_source_no_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建临时文件夹
        String tempFilePath = PathManager.getInstance().context.getExternalCacheDir().getAbsolutePath();
        tempFilePath += "/temp";
        File tempDir=new File(tempFilePath);
        if(!tempDir.exists()) //判断文件夹是否创建，没有创建则创建新文件夹
        {
            tempDir.mkdir();
        }
        // A random UUID folder per tap keeps each returned copy in its own directory, e.g.
        // temp/<uuid>/song.mp3, so copies handed out earlier are not overwritten.
        String folderUuid = UUID.randomUUID().toString();
        tempFilePath = tempFilePath+"/"+folderUuid;
        File tempFile = new File(tempFilePath);
        if(!tempFile.exists()) //判断文件夹是否创建，没有创建则创建新文件夹
        {
            tempFile.mkdir();
        }
        tempFilePath = tempFilePath + "/";
        String tempFilePathFull = tempFilePath+audioListModel.fileName+"."+audioListModel.fileType;
        Integer copyNumber = 1;
        // Uses the same "(n)" renaming as ShareDialogHelper in case the name already exists in the
        // folder.
        while (new File(tempFilePathFull).exists()){
            tempFilePathFull = tempFilePath+audioListModel.fileName+"("+copyNumber.toString()+")."+audioListModel.fileType;
            copyNumber = copyNumber+1;
        }
        // 将源文件copy到临时文件
        boolean copied = FileUtils.copyFile(filePath,tempFilePathFull);
        if(!copied){
            Toast.makeText(context, R.string.share_source_no_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // 创建临时文件
        File file = new File(tempFilePathFull);
        try {
            // 申请文件访问地址
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        catch (IllegalArgumentException e) {
            // getUriForFile throws IllegalArgumentException when no configured provider path
            // covers the file; that case ends with RESULT_CANCELED.
            uri = null;
        }

        if (uri != null) {
            // 给目标应用一个临时授权
            context.resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is asked of the resolver for the FileProvider Uri, which derives it
            // from the file extension.
            context.resultIntent.setDataAndType(uri, context.getContentResolver().getType(uri));
            // RESULT_CANCELED below is sent with empty data.
            context.setResult(Activity.RESULT_OK, context.resultIntent);
        }else {
            context.resultIntent.setDataAndType(null, "");
            context.setResult(Activity.RESULT_CANCELED, context.resultIntent);
        }

        // The activity finishes in both cases, returning the result set above to its caller.
        context.finish();
    }
}
