/*
 * ORMLite entity for one audio entry in table t_audiolist, keyed by a random UUID string. The
 * no-argument constructor gives each field a default: the current date, zero duration and size,
 * empty strings, not recycled, marked new, and 0.0 coordinates. AudioListDao filters on the
 * recycle column to separate active items from recycled ones and sorts them by createDate.
 */
package app.data;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_audiolist")
public class AudioListModel implements Serializable {

    /**
     * Primary key; the constructor assigns a random UUID, so each new model becomes its own row
     * unless uuid is replaced.
     */
    @DatabaseField (id = true, columnName = "uuid")
    public String uuid;
    @DatabaseField(columnName = "createDate")
    public Date createDate;
    @DatabaseField(columnName = "duration")
    public long duration;
    @DatabaseField(columnName = "fileName")
    public String fileName;
    @DatabaseField(columnName = "fileSize")
    public long fileSize;
    @DatabaseField(columnName = "fileType")
    public String fileType;
    /**
     * The field is sourceType but the column is souceType, so queries by column name must use that
     * spelling.
     */
    @DatabaseField(columnName = "souceType")
    public String sourceType;
    @DatabaseField(columnName = "folderID")
    public String folderId;

    @DatabaseField(columnName = "recycle")
    public boolean recycle; //是否回收站
    @DatabaseField(columnName = "newItem")
    public boolean newItem; //是否新项目
    /**
     * Boxed Double, so the column can hold null even though the constructor sets 0.0.
     */
    @DatabaseField(columnName = "latitude")
    public Double latitude; //纬度
    @DatabaseField(columnName = "longitude")
    public Double longitude; //经度
    @DatabaseField(columnName = "locationString")
    public String locationString; //位置字符串

    public AudioListModel() {
        // UUID.randomUUID gives a random version-4 identifier as a 36-character string.
        this.uuid= UUID.randomUUID().toString();;
        this.createDate = new Date();
        this.duration = 0;
        this.fileSize = 0;
        this.fileName= "";
        this.fileType = "";
        this.sourceType = "";
        this.folderId = "";
        this.recycle = false;
        this.newItem = true;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.locationString = "";
    }

    /**
     * The labels use the column spellings souceType and folderID rather than the field names.
     */
    @Override
    public String toString() {
        return "RMAudioListModel{" +
                "uuid='" + uuid + '\'' +
                ", createDate=" + createDate +
                ", duration=" + duration +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", fileType=" + fileType +
                ", souceType=" + sourceType +
                ", folderID='" + folderId + '\'' +
                ", recycle=" + recycle +
                ", newItem=" + newItem +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", locationString='" + locationString + '\'' +
                '}';
    }
}
