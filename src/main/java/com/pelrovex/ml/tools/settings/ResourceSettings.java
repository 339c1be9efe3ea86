package com.pelrovex.ml.tools.settings;

public class ResourceSettings {

    private String uploadImagePath;

    public String getUploadImagePath() {
        return uploadImagePath;
    }

    public void setUploadImagePath(String uploadImagePath) {
        this.uploadImagePath = uploadImagePath;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ResourceSettings)) return false;
        final ResourceSettings other = (ResourceSettings) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$uploadImagePath = this.getUploadImagePath();
        final Object other$uploadImagePath = other.getUploadImagePath();
        if (this$uploadImagePath == null ? other$uploadImagePath != null : !this$uploadImagePath.equals(other$uploadImagePath))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ResourceSettings;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $uploadImagePath = this.getUploadImagePath();
        result = result * PRIME + ($uploadImagePath == null ? 43 : $uploadImagePath.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ResourceSettings(uploadImagePath=" + this.getUploadImagePath() + ")";
    }
}
