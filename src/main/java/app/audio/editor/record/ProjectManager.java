/*
 * Keeps the open RMPrj project, its filter and clip model, and is reached as a single instance
 * through the application object. openProject() creates or opens the project by the clip's uuid
 * and loads its filter. getFilter() lazily deserializes the filter from the project folder, and
 * saveProject() writes the project through a temporary file before storing the filter next to it.
 */
package app.audio.editor.record;

import android.util.Log;

import com.midatia.core.RMFilter;
import com.midatia.core.RMPrj;
import com.midatia.ezaudiocut_android.EZAudioCutAPP;

import app.data.ClipListModel;
import app.audio.edit.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ProjectManager {

    public enum PlayState { STOP,PLAY,RECORD }
    public RMPrj project;
    public RMFilter filter;
    public PlayState state = PlayState.STOP;
    public ClipListModel clip;

    public static ProjectManager getInstance(){
       return  ((EZAudioCutAPP)EZAudioCutAPP.appContext).projectManager;
    }

    /**
     * The length is in samples at 44100 per second; multiplying before dividing keeps precision,
     * so 88200 samples gives 2000 ms.
     */
    public long getDurationMs() {
       return project!=null ?  project.getLength()*1000L/44100L : 0 ;
    }

    public RMPrj getProject() {
        return this.project!=null ? project : null;
    }

    /**
     * Needs a non-null project. mkdir() creates only the last level, so the audio directory must
     * already exist.
     */
    public String getProjectDir() {
        String projectDir = PathManager.getInstance().getAudioDir()+ "/" + project.getName();
        File dir = new File(projectDir);
        if (!dir.exists()) dir.mkdir();
        return projectDir;
    }

    /**
     * A missing or unreadable preset file is logged and replaced by a new RMFilter. A loaded
     * filter has its handle zeroed before init().
     */
    public RMFilter getFilter() {
        if (this.filter == null) {
            String projectDir =  getProjectDir();
            String fileName = projectDir+"/"+"filter.preset";
            Object loaded = null;
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName));
                loaded = in.readObject();
                in.close();
            } catch (Exception e) {
                Log.e("load filter failed ", e.toString());
                e.printStackTrace();
            }
            this.filter = (RMFilter) loaded;
            if (this.filter!=null) {
               this.filter.handle = 0 ;
               this.filter.init();
            }

            if (this.filter == null) {
                this.filter = new RMFilter();
            }
        }

        return this.filter;
    }

    /** The open project has edits to keep (something to undo or redo). */
    public boolean isModified() {
        return isProjectOpen() && (project.CanUndo(project.handle) != 0 || project.CanRedo(project.handle) != 0);
    }

    public boolean isProjectOpen() {
        if (this.project == null) return false;
        return  this.project.isOpen();
    }

    /**
     * newItem chooses between creating and opening a project; either way a new RMPrj replaces the
     * current one.
     */
    public Boolean openProject(ClipListModel clipModel) {
        project = new RMPrj();
        boolean  done = false;
        if (clipModel.newItem) {
            if (!project.isOpen()) {
                project.handle = project.NewPrj(clipModel.uuid);
                done = project.isOpen();
            }
        }
        else{
            if (!project.isOpen()) {
                project.handle = project.OpenPrj(clipModel.uuid);
                done = project.isOpen();
            }
        }

          // This runs whether or not the project opened.
          project.SetAddMode(project.handle,0);

       if (done) {
           project.SetHeadCursor(project.handle,0);
           // Starts the view at minus half of the page range, e.g. 1000 → -500.
           long pos = -project.getPageRange()/2;
           project.SetCurUnitPos(project.handle, pos);
       }

       // load effect
        getFilter();

       // clip is replaced even when opening failed. The caller must check the returned value.
       this.clip = clipModel ;
       return this.project.isOpen();
    }

    public Boolean saveProject() {

        boolean done = false;
        if (this.project != null) {
            if (this.project.handle != 0) {

                // Saving goes first to a .bak file, so a failed save leaves the existing .prj
                // untouched; only on success is the old .prj deleted and the .bak renamed into its
                // place.
                String tempPath = RMPrj.rootDir + "/" + project.getName() + "/" + project.getName() + ".bak";
                {
                    File file = new File(tempPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                done = this.project.SavePrjToPath(this.project.handle, tempPath);
                if (done) {
                    String savePath = RMPrj.rootDir + "/" + project.getName() + "/" + project.getName() + ".prj";

                    File file = new File(savePath);
                    if (file.exists()) file.delete();

                    File newFile = new File(tempPath);
                    done = newFile.renameTo(file);
                }
            }

            //save filter preset
            if (done && this.filter != null) {
                 String fileName = getProjectDir()+"/filter.preset";
                try {
                    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
                    out.writeObject(this.filter);
                    out.close();
                } catch (IOException e) {
                    Log.e("save filter param failed", e.toString());
                }
                return true;
            }
        }
        return false;
    }
}
