/*
 * Extends the client-type holder with release details: a release date, a version string with
 * separate major and minor numbers, and a download URL, MD5 string and size. Every field is plain
 * mutable state with a null, empty or zero default.
 */
package com.renrirex.isv.schoolbus.domain;

import com.renrirex.imap.rest.service.domain.DateObject;

public class VersionResponseObject extends VersionObject {

    /**
     * The only field that starts as null, so readers of getReleaseDate must allow for it.
     */
    private DateObject ReleaseDate = null;
    private String currentVersion = "";
    /**
     * Nothing here keeps these two numbers in step with the currentVersion string; each is set on
     * its own.
     */
    private int currentMajorVerion = 0;
    private int curentMinorVerion = 0;
    private String downloadURL = "";
    private String downloadMD5 = "";
    /**
     * Held as a long, so sizes past the int range fit.
     */
    private long downloadSize = 0;

    public DateObject getReleaseDate() { return ReleaseDate; }

    public void setReleaseDate(DateObject releaseDate) {
        ReleaseDate = releaseDate;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public int getCurrentMajorVerion() {
        return currentMajorVerion;
    }

    public void setCurrentMajorVerion(int currentMajorVerion) {
        this.currentMajorVerion = currentMajorVerion;
    }

    public int getCurentMinorVerion() {
        return curentMinorVerion;
    }

    public void setCurentMinorVerion(int curentMinorVerion) {
        this.curentMinorVerion = curentMinorVerion;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getDownloadMD5() {
        return downloadMD5;
    }

    public void setDownloadMD5(String downloadMD5) {
        this.downloadMD5 = downloadMD5;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
