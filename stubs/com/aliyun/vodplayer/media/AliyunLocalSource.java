package com.aliyun.vodplayer.media;

/**
 * Stand-in for Aliyun's local source: a file path or a network url to play. The stand-in player
 * shows no cover and no title, so the builder keeps only the source.
 */
public class AliyunLocalSource {

    private final String source;

    private AliyunLocalSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public static class AliyunLocalSourceBuilder {

        private String source;

        public void setSource(String source) {
            this.source = source;
        }

        public void setCoverPath(String coverPath) {
        }

        public void setTitle(String title) {
        }

        public AliyunLocalSource build() {
            return new AliyunLocalSource(source);
        }
    }
}
