/*
 * Builds and shows a bottom sheet with share, view and export actions for a list of recordings,
 * and prepares the files those actions hand to other apps. getShareUris copies each recording from
 * the record directory into a temporary directory under its display name and wraps each copy in a
 * FileProvider Uri. The share and view actions call it on each tap, while export starts a
 * MediaExportTask thread. The sheet is kept in the static sheetView field, which every action's
 * listener uses to dismiss it, so only the most recently shown sheet is reachable.
 */
package app.audio.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.RMAlertSheetView;

import app.data.AudioListModel;
import g.e.b.a.g.a.AppHelpers;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 分享对话框工具类
 * 提供音频文件分享相关功能
 * 
 */
public class ShareDialogHelper {
    // 分享底部弹出面板视图
    public static RMAlertSheetView sheetView;

    /**
     * 获取文件的MIME类型
     * 
     * @param file 文件
     * @return MIME类型字符串
     */
    public static String getMimeType(File file) {
        // 根据文件扩展名获取MIME类型
        return URLConnection.getFileNameMap().getContentTypeFor(file.getName());
    }

    /**
     * 获取分享URI列表
     * 将应用内部存储的音频文件复制到临时目录并生成可分享的URI
     * 
     * @param activity 当前活动
     * @param audioList 音频列表
     * @return 分享URI列表
     */
    public static ArrayList<Uri> getShareUris(Activity activity, ArrayList<AudioListModel> audioList) {
        // 创建临时目录
        String tempDir = PathManager.getInstance().createTempDir() + "/";
        // 录音目录
        String recordDir = PathManager.getInstance().getRecordDir() + "/";
        // 创建URI列表
        ArrayList<Uri> uris = new ArrayList<>();
        // 获取包名，用于构建FileProvider URI
        String authority = activity.getPackageName()+".provider";
        
        // 遍历所有要分享的音频
        for (int i = 0; i < audioList.size(); i++) {
            // 获取音频
            AudioListModel audioListModel = audioList.get(i);
            // 源文件路径（内部存储）
            String audioFilePath = recordDir+audioListModel.uuid+"."+audioListModel.fileType;
            // 目标文件路径（临时目录）
            String audioFilePathToCopy = tempDir+audioListModel.fileName+"."+audioListModel.fileType;
            // 处理文件名冲突
            Integer copyNumber = 1;
            // Display names can repeat, so the loop tries "name(1).ext", "name(2).ext" and so on
            // until a free name is found; e.g. with "song.mp3" and "song(1).mp3" present, the copy
            // becomes "song(2).mp3".
            while (new File(audioFilePathToCopy).exists()){
                audioFilePathToCopy = tempDir+audioListModel.fileName+"("+copyNumber.toString()+")."+audioListModel.fileType;
                copyNumber = copyNumber+1;
            }
            // 复制文件到临时目录
            boolean copied = FileUtils.copyFile(audioFilePath,audioFilePathToCopy);
            // Recordings whose copy fails, such as a missing source file, are skipped, so the list
            // can be shorter than audioList or empty.
            if(copied){
                // 创建文件并获取URI
                File audioFileToCopy = new File(audioFilePathToCopy);
                // getUriForFile throws IllegalArgumentException when no provider with this
                // authority covers the temp file's path.
                Uri uri = FileProvider.getUriForFile(activity,authority, audioFileToCopy);
                uris.add(uri);
            }
        }

        // Order follows audioList, minus the skipped items.
        return uris;
    }

    /**
     * 显示分享面板
     * 
     * @param activity 当前活动
     * @param audioList 要分享的音频列表
     */
    public static void showShareSheet(Activity activity,ArrayList<AudioListModel> audioList){
        // 标题
        String title = activity.getString(R.string.tips_data_is_null);
        // 警告项目列表
        ArrayList<RMAlertSheetView.AlertItem> alertItems = new ArrayList<>();

        // 分享
        String name = activity.getString(R.string.project_share);
        // Each tap calls getShareUris again, so the copies are made at tap time, not when the
        // sheet is built.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取分享URI列表
                ArrayList<Uri> uris = getShareUris(activity,audioList);
                // 根据URI数量决定分享方式
                boolean multiple = uris.size() > 1;
                // Two or more Uris use ACTION_SEND_MULTIPLE with a list extra, one Uri uses
                // ACTION_SEND, and zero shows a toast and starts nothing.
                String action = multiple
                        ? Intent.ACTION_SEND_MULTIPLE
                        : Intent.ACTION_SEND;

                // 创建分享Intent
                Intent i = new Intent(action);
                if (multiple) {
                    // 多文件分享
                    i.setType("*/*");
                    i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    activity.startActivity(Intent.createChooser(i, "Share"));
                }
                else {
                    // 单文件分享
                    if (uris.size() == 0){
                        Toast.makeText(activity, activity.getText(R.string.share_source_no_exist), Toast.LENGTH_SHORT).show();
                    }else{
                        // The MIME type comes from the extension of the copy that is shared, which
                        // need not be the first item's, and is null for an unknown one.
                        i.setType(getMimeType(new File(uris.get(0).getPath())));
                        i.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                        activity.startActivity(Intent.createChooser(i, "Share"));
                    }
                }

                // 关闭面板
                ShareDialogHelper.sheetView.dismiss();
            }
        };
        // 添加分享项目
        alertItems.add(new RMAlertSheetView.AlertItem(name,false, listener));


        // 查看
        String previewName = activity.getString(R.string.common_for_view);
        View.OnClickListener previewListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取分享URI列表
                ArrayList<Uri> uris = getShareUris(activity,audioList);
                // 文件不存在，显示提示
                if (uris.size() == 0){
                    Toast.makeText(activity, activity.getText(R.string.share_source_no_exist), Toast.LENGTH_SHORT).show();
                }else{

                    // 创建预览Intent
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(uris.get(0), "audio/*");
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // 启动预览
                    activity.startActivity(i);
                }
                // 关闭面板
                ShareDialogHelper.sheetView.dismiss();
            }
        };
        // 添加预览项目
        alertItems.add(new RMAlertSheetView.AlertItem(previewName,false, previewListener));

        // 导出
        String exportName = activity.getString(R.string.project_export);
        // Export runs MediaExportTask on a new thread, so the toast appears and the sheet closes
        // at once, before the export has finished.
        View.OnClickListener exportListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 直接导出到外部存储
                new Thread(new MediaExportTask(audioList, activity)).start();
                Toast.makeText(activity, activity.getString(R.string.share_to_export_message), Toast.LENGTH_SHORT).show();
                // 关闭面板
                ShareDialogHelper.sheetView.dismiss();
            }
        };
        // 添加导出项目
        alertItems.add(new RMAlertSheetView.AlertItem(exportName,false, exportListener));
        // 构建底部弹出面板
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭面板
                ShareDialogHelper.sheetView.dismiss();
            }
        };
        // This local variable shadows the static field until it is stored there below.
        RMAlertSheetView sheetView = new RMAlertSheetView();
        RMAlertSheetView.RMAlertSheetContentView contentView = new RMAlertSheetView.RMAlertSheetContentView(activity);
        // Context.getString returns a non-null string, so the subtitle is shown with the resource
        // text.
        if (title != null) {
            contentView.subtitleView.setText(title);
            contentView.subtitleView.setVisibility(View.VISIBLE);
        }


        // 构建按钮区域
        {
            if (contentView.container != null) {
                // 清空容器
                contentView.container.removeAllViews();
                // itemCount lets the loop find the last item, which gets no separator below it.
                int itemCount = alertItems.size();
                // 构建单个按钮
                {
                    // Every row is 50 dp high, converted to pixels once for all rows.
                    int height = AppHelpers.dpToPx(contentView.context, 50.0F);
                    // 获取颜色资源
                    int selectableColor = ContextCompat.getColor(contentView.context, R.color.colorTextPrimary);
                    int disableColor = ContextCompat.getColor(contentView.context, R.color.secondaryLabelColor);
                    int sepColor = ContextCompat.getColor(contentView.context, R.color.separatorColor);

                    // 为每个警告项目创建按钮
                    int itemIndex = 0;
                    for (RMAlertSheetView.AlertItem item : alertItems) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                height);
                        int margin = 0;
                        lp.setMargins(margin,margin,margin,margin);

                        TextView button = new TextView(contentView.context);
                        button.setText(item.text);
                        button.setGravity(Gravity.CENTER);
                        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        Drawable bkg = ContextCompat.getDrawable(contentView.context, R.drawable.btn_alert);
                        button.setOnClickListener(item.listener);
                        button.setBackground(bkg);
                        // The text color follows the item's enabled flag: primary text when
                        // enabled, secondary when not.
                        button.setTextColor(item.enabled ? selectableColor : disableColor);
                        contentView.container.addView(button, lp);

                        // 添加分隔线（最后一个按钮除外）
                        if (itemIndex != itemCount - 1) {
                            // Separators are full-width views 1 px high, e.g. three items give
                            // button, line, button, line, button.
                            LinearLayout.LayoutParams lpSep = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    1);
                            View sep = new View(contentView.context);
                            sep.setBackgroundColor(sepColor);
                            contentView.container.addView(sep, lpSep);
                        }
                        itemIndex++;
                    }
                }
            }
        }

        // 取消按钮
        contentView.titleView.setOnClickListener(cancelListener);
        // The title view acts as the cancel control: a tap only dismisses the sheet.
        contentView.titleView.setVisibility(View.VISIBLE);

        sheetView.contentView = contentView;
        // The static field must be set before the popup appears, because each listener dismisses
        // the sheet through it.
        ShareDialogHelper.sheetView = sheetView;

        // 显示面板
        {
            contentView.showPopupWindow();
        }
    }
}
