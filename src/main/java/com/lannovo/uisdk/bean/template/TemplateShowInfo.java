/*
 * Describes one template for display and for passing between Android components through Parcel.
 * Its data comes either from a server DataBean through the constructor or from a local
 * TemplateBase through setBaseInfo. Each source fills a different set of fields, and anything it
 * leaves out keeps its default. getCover and getVideo join relative names onto localPath. isExists
 * can fill in or change localPath, so call it before those getters when the template lives in a
 * subfolder. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.lannovo.uisdk.bean.template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lannovo.bean.DataBean;
import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.Locale;

public class TemplateShowInfo implements Parcelable {
    /**
     * 生成的时间戳
     */
    private long createTime;
    /**
     * 在线模板的ID
     */
    private String id;
    private String name;
    /**
     * 本地缓存时配置中的描述
     */
    private String description;


    private String file;
    private String cover;

    private String video;
    /**
     * 本地缓存中的模板路径
     */
    private String localPath;

    private float width;
    private float height;
    private int textNeed;
    private int pictureNeed;
    private int videoNeed;

    private boolean isLocal;

    private float duration;

    /**
     * Sets only server fields; video, localPath, isLocal and duration keep their defaults of null,
     * false and 0.
     */
    public TemplateShowInfo(DataBean content) {
        this.id = content.getId();
        this.name = content.getName();
        this.description = content.getDesc();
        this.cover = content.getCover();
        this.file = content.getFile();
        this.createTime = content.getUpdatetime();
        width = content.getWidth();
        height = content.getHeight();
        textNeed = content.getText_need();
        pictureNeed = content.getPicture_need();
        videoNeed = content.getVideo_need();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must be added at the same place in the other, or every later value is read from the wrong
     * slot.
     */
    protected TemplateShowInfo(Parcel in) {
        createTime = in.readLong();
        id = in.readString();
        name = in.readString();
        description = in.readString();
        file = in.readString();
        cover = in.readString();
        video = in.readString();
        localPath = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        textNeed = in.readInt();
        pictureNeed = in.readInt();
        videoNeed = in.readInt();
        // The boolean travels as one byte, where any non-zero value means true.
        isLocal = in.readByte() != 0;
        duration = in.readFloat();
    }

    public TemplateShowInfo() {
    }

    /**
     * Width divided by height, with 1 when either is zero or negative: 1080 by 1920 gives 0.5625.
     */
    public float getAsp() {
        return width <= 0 || height <= 0 ? 1 : (width / height);
    }

    /**
     * An empty or null cover is returned unchanged. A value containing "http" anywhere, in any
     * letter case, is treated as a full URL. Anything else is taken as relative to localPath, so
     * "cover.jpg" with localPath "/t/a" is joined to a path under "/t/a".
     */
    public String getCover() {
        if (TextUtils.isEmpty(cover))
            return cover;
        if (cover.toLowerCase().contains("http"))
            return cover;

        return PathUtils.joinPath(localPath, cover);
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public float getDuration() {
        return duration;
    }

    public String getFile() {
        return file;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    /**
     * Builds a short summary. Duration 12.34, pictures 2, videos 1 and texts 3 give
     * "Duration:12.3s Media:3 Text:3". With texts 0 and the same media counts, the combined Media
     * entry is skipped and separate " Picture:2 Video:1" entries appear. With duration 0, the
     * string starts with a space.
     */
    public String getInfo() {
        StringBuilder builder = new StringBuilder();
        if (duration > 0) {
            builder.append("Duration:");
            // Locale.CHINA formats with a dot as the decimal separator.
            builder.append(String.format(Locale.CHINA, "%.1f", duration));
            builder.append("s");
        }
        if (textNeed > 0 && pictureNeed > 0
                && videoNeed > 0) {
            builder.append(" Media:");
            builder.append(pictureNeed + videoNeed);
        } else {
            if (pictureNeed > 0) {
                builder.append(" Picture:");
                builder.append(pictureNeed);
            }
            if (videoNeed > 0) {
                builder.append(" Video:");
                builder.append(videoNeed);
            }
        }
        if (textNeed > 0) {
            builder.append(" Text:");
            builder.append(textNeed);
        }

        return builder.toString();
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public int getPictureNeed() {
        return pictureNeed;
    }

    public int getTextNeed() {
        return textNeed;
    }

    /**
     * Resolves the preview video the same way getCover resolves the cover.
     */
    public String getVideo() {
        if (TextUtils.isEmpty(video))
            return video;

        if (video.toLowerCase().contains("http"))
            return video;

        return PathUtils.joinPath(localPath, video);
    }

    public float getWidth() {
        return width;
    }

    /**
     * First fills an empty localPath from file. The template exists when localPath holds
     * config.json. Otherwise only the first subdirectory is checked: if it lacks config.json the
     * result is false, and if it has one, localPath is moved to the folder findTemplateDir returns
     * and the result is true. Plain files are skipped, and a folder that cannot be listed or has
     * no subdirectory gives false.
     */
    public boolean isExists() {
        if (TextUtils.isEmpty(localPath))
            localPath = PathUtils.resolvePath(file);

        File f = new File(localPath);
        if (!FileUtils.isExist(new File(f,
                "config.json"))) {
            // 配置可能位于第一个子目录中
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (!FileUtils.isExist(new File(file,
                                "config.json"))) {
                            return false;
                        }
                        localPath = PathUtils.findTemplateDir(file);
                        return true;
                    }
                }

            }
            return false;
        }

        return true;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * A null base changes nothing, localPath included. Width, height, duration, id and file are
     * never touched here.
     */
    public void setBaseInfo(String localPath, TemplateBase base) {
        if (base != null) {
            this.localPath = localPath;
            name = base.mName;
            description = base.mDescription;
            cover = base.mCover;
            video = base.mVideo;
            pictureNeed = base.mPictureNeed;
            videoNeed = base.mVideoNeed;
            textNeed = base.mTextNeed;
            createTime = base.mCreateTime;
        }
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictureNeed(int pictureNeed) {
        this.pictureNeed = pictureNeed;
    }

    public void setTextNeed(int textNeed) {
        this.textNeed = textNeed;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoNeed(int videoNeed) {
        this.videoNeed = videoNeed;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(file);
        dest.writeString(cover);
        dest.writeString(video);
        dest.writeString(localPath);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(textNeed);
        dest.writeInt(pictureNeed);
        dest.writeInt(videoNeed);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeFloat(duration);
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<TemplateShowInfo> CREATOR = new Creator<TemplateShowInfo>() {
        @Override
        public TemplateShowInfo createFromParcel(Parcel in) {
            return new TemplateShowInfo(in);
        }

        @Override
        public TemplateShowInfo[] newArray(int size) {
            return new TemplateShowInfo[size];
        }
    };
}
