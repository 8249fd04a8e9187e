/*
 * ORMLite entity for one clip entry in table t_cliplist, keyed by a random UUID string. It has the
 * same recycle, newItem and location columns as AudioListModel, plus modifyDate and a free-text
 * detail. The no-argument constructor sets every field: both dates to now, duration 0, empty
 * strings, not recycled, marked new and 0.0 coordinates. ClipListDao selects on recycle and sorts
 * by createDate.
 */
package app.data;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_cliplist")
public class ClipListModel implements Serializable {
    /**
     * Primary key; a fresh random UUID per object means a new model is a new row.
     */
    @DatabaseField (id = true, columnName = "uuid")
    public String uuid;
    @DatabaseField(columnName = "createDate")
    public Date createDate;
    /**
     * The constructor sets this to the same moment as createDate.
     */
    @DatabaseField(columnName = "modifyDate")
    public Date modifyDate;
    @DatabaseField(columnName = "duration")
    public long duration;
    @DatabaseField(columnName = "fileName")
    public String fileName;

    @DatabaseField(columnName = "detail")
    public String detail;
    @DatabaseField(columnName = "folderID")
    public String folderId;

    @DatabaseField(columnName = "recycle")
    public boolean recycle; //是否回收站
    @DatabaseField(columnName = "newItem")
    public boolean newItem; //是否新项目
    /**
     * Boxed Double, so the column accepts null even though new objects start at 0.0.
     */
    @DatabaseField(columnName = "latitude")
    public Double latitude; //纬度
    @DatabaseField(columnName = "longitude")
    public Double longitude; //经度
    @DatabaseField(columnName = "locationString")
    public String locationString; //位置字符串

    public ClipListModel() {
        this.uuid= UUID.randomUUID().toString();;
        this.createDate = new Date();
        this.modifyDate = new Date();
        this.duration = 0;
        this.fileName= "";
        this.detail = "";
        this.folderId = "";
        this.recycle = false;
        this.newItem = true;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.locationString = "";
    }

    /**
     * size and markType are printed as the constant 0 because the class has no such fields.
     */
    @Override
    public String toString() {
        return "RMClipListModel{" +
                "uuid='" + uuid + '\'' +
                ", createDate=" + createDate +
                ", modifyDate=" + modifyDate +
                ", duration=" + duration +
                ", size=" + 0 +
                ", fileName='" + fileName + '\'' +
                ", detail='" + detail + '\'' +
                ", markType=" + 0 +
                ", folderID='" + folderId + '\'' +
                ", recycle=" + recycle +
                ", newItem=" + newItem +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", locationString='" + locationString + '\'' +
                '}';
    }

}
