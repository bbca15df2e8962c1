// Stand-in (not the real engine): makes matting model runners (see Mattinger).
package com.alvaza.matting;

public class MattingerFactory {

    public static Mattinger getMattinger(MattingerOption option) {
        return new Mattinger(option);
    }

    public static class MattingerOption {
        private int modelType;
        private String binPath;
        private String protoPath;

        public MattingerOption setModel(int modelType, String binPath, String protoPath) {
            this.modelType = modelType;
            this.binPath = binPath;
            this.protoPath = protoPath;
            return this;
        }

        int getModelType() {
            return modelType;
        }
    }
}
