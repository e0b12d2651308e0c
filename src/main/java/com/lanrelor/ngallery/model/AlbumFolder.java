/*
 * Groups AlbumFiles with running photo and video counts and can be parcelled whole, files
 * included. addAlbumFiles keeps the counts in step with the list, while the count setters
 * overwrite a count without touching the list.
 */
package com.lanrelor.ngallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A folder of AlbumFiles; its id is the folder's absolute path.
 */
public class AlbumFolder implements Parcelable {
    private String id;
    private String name;
    /**
     * Starts empty, so addAlbumFiles works on a fresh folder. getAlbumFiles returns this same
     * list, so sorting it reorders the folder itself.
     */
    private ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    private int imgCount;
    private int vidCount;

    public AlbumFolder() {
    }

    protected AlbumFolder(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Rebuilds each file through AlbumFile.CREATOR, so the list comes back holding new
        // AlbumFile objects.
        albumFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        imgCount = in.readInt();
        vidCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(albumFiles);
        dest.writeInt(imgCount);
        dest.writeInt(vidCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumFolder> CREATOR = new Creator<AlbumFolder>() {
        @Override
        public AlbumFolder createFromParcel(Parcel in) {
            return new AlbumFolder(in);
        }

        @Override
        public AlbumFolder[] newArray(int size) {
            return new AlbumFolder[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    /**
     * Adds the files and counts them as photos or videos.
     */
    public void addAlbumFiles(ArrayList<AlbumFile> files) {
        for (AlbumFile file : files) {
            albumFiles.add(file);
            // Any type but TYPE_VIDEO counts as an image; for example, two photos and one video
            // give imgCount 2 and vidCount 1.
            if (file.getMediaType() == AlbumFile.TYPE_VIDEO) {
                vidCount++;
            } else {
                imgCount++;
            }
        }
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public int getVidCount() {
        return vidCount;
    }

    public void setVidCount(int vidCount) {
        this.vidCount = vidCount;
    }
}
