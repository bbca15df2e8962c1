package com.lannovo.api.manager;

/**
 * Where and how the editor saves a picture: the folder, whether a copy goes into the system album
 * (under the artist and relative path), the shortest side of the output, and whether the host's
 * export guide (IExportCallBack.onExport) is asked before saving. Built with {@link Builder}.
 */
public class ExportConfiguration {

    private final String savePath;
    private final boolean saveToAlbum;
    private final String artist;
    private final String relativePath;
    private final int minSide;
    private final boolean customExportGuide;

    private ExportConfiguration(Builder builder) {
        savePath = builder.savePath;
        saveToAlbum = builder.saveToAlbum;
        artist = builder.artist;
        relativePath = builder.relativePath;
        minSide = builder.minSide;
        customExportGuide = builder.customExportGuide;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isSaveToAlbum() {
        return saveToAlbum;
    }

    public String getArtist() {
        return artist;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public int getMinSide() {
        return minSide;
    }

    public boolean isCustomExportGuide() {
        return customExportGuide;
    }

    public static class Builder {
        private String savePath;
        private boolean saveToAlbum;
        private String artist;
        private String relativePath;
        private int minSide;
        private boolean customExportGuide;

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder saveToAlbum(boolean saveToAlbum) {
            this.saveToAlbum = saveToAlbum;
            return this;
        }

        public Builder setRelativePath(String artist, String relativePath) {
            this.artist = artist;
            this.relativePath = relativePath;
            return this;
        }

        public Builder setMinSide(int minSide) {
            this.minSide = minSide;
            return this;
        }

        public Builder useCustomExportGuide(boolean use) {
            this.customExportGuide = use;
            return this;
        }

        public ExportConfiguration get() {
            return new ExportConfiguration(this);
        }
    }
}
