/*
 * Holds one media item's metadata and carries it between components as a Parcelable. The File
 * constructor fills it from disk, while callers such as AlbumReader fill it field by field through
 * the setters. The parcel constructor and writeToParcel must keep exactly the same field order.
 */
package com.lanrelor.ngallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrelor.ngallery.media.FileTypeUtils;

import java.io.File;

/**
 * One picture or video, on the phone or in the vault. Two AlbumFiles are equal when their paths
 * are.
 */
public class AlbumFile implements Parcelable {
    /**
     * Stored in mediaType; AlbumFolder counts any value other than TYPE_VIDEO as a photo.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String name;
    private String path;
    private String title;
    private String bucketName;
    /**
     * Milliseconds: the File constructor takes lastModified, and AlbumReader multiplies
     * MediaStore's seconds by 1000.
     */
    private long modifyDate;
    private float latitude;
    private float longitude;
    private long size;
    private int mediaType;
    private boolean encrypted;
    /**
     * Selection state for the UI; it travels through the parcel but plays no part in equals or
     * hashCode.
     */
    private boolean checked;

    public AlbumFile() {
    }

    public AlbumFile(File file) {
        path = file.getAbsolutePath();
        name = file.getName();
        int dot = name.lastIndexOf('.');
        // A dot at index 0 keeps the whole name, so ".nomedia" is its own title while "a.jpg"
        // gives "a"; a vault name "a.jpg.vlt" gives "a.jpg".
        title = dot > 0 ? name.substring(0, dot) : name;
        size = file.length();
        modifyDate = file.lastModified();
        // The kind comes from the original name, so "clip.mp4.vlt" is a video; any other name,
        // media or not, becomes TYPE_IMAGE.
        mediaType = FileTypeUtils.isVideo(path) ? TYPE_VIDEO : TYPE_IMAGE;
        encrypted = !FileTypeUtils.isPlain(path);
    }

    /**
     * Reads the fields in the order writeToParcel writes them; adding a field means changing both
     * in step.
     */
    protected AlbumFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        title = in.readString();
        bucketName = in.readString();
        modifyDate = in.readLong();
        latitude = in.readFloat();
        longitude = in.readFloat();
        size = in.readLong();
        mediaType = in.readInt();
        encrypted = in.readByte() != 0;
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(bucketName);
        dest.writeLong(modifyDate);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeLong(size);
        dest.writeInt(mediaType);
        // Each boolean goes as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte((byte) (encrypted ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlbumFile)) {
            return false;
        }
        String other = ((AlbumFile) o).path;
        // Two null paths count as equal, in step with hashCode giving 0 for a null path.
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
