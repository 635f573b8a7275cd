/*
 * Holds one offline item's data in memory as plain fields with getters and setters, with no logic
 * of its own. The constructor fills thirteen core fields. The rest keep Java defaults (null for
 * String, Long and Integer, 0 for int and long) until a setter changes them.
 * OfflineContentDbHelper.insert reads every getter into a table column, so a field left unset is
 * written as NULL or 0. Ten fields, id among them, have no setter and cannot change after
 * construction.
 */
package app.data.database.model;

/** A content item kept on the device for offline use: one row of the offline content table. */
public class OfflineContentItem {
    /**
     * The table's primary key, so two items with the same id overwrite each other when inserted.
     */
    private String id;
    private String name;
    private String description;
    private int status;
    private String type;
    private String url;
    private int courseId;
    private String vidKey;
    private long duration;
    private String courseName;
    private String expiryDate;
    private int progress;
    private long downloadedBytes;
    private String host;
    /**
     * Boxed so it can be null. An item that never had setLastSeek called stores NULL in last_seek,
     * unlike the primitive fields, which always store a number.
     */
    private Long lastSeek;
    /**
     * Primitive, so it reads 0 when unset, and the stored column cannot tell that apart from a
     * real count of 0.
     */
    private int videoCountAvailable;
    private Long videoDurationAvailable;
    private Long videoMaxDuration;
    private Integer videoMaxCount;
    private int videoCountFlag;
    private int videoDurationFlag;
    private Integer securedDownloads;
    /**
     * Stays 0 until setDownloadIndex is called, and that 0 is what insert writes.
     */
    private int downloadIndex;
    private long downloadedAt;
    private String folderId;
    private String batchId;
    private String sectionId;
    private String attachmentId;
    private String filePath;
    private String downloadId;
    private String downloadPath;
    private String localPath;
    private String localUrl;
    private String parentId;
    /**
     * A boxed Integer like securedDownloads and videoMaxCount, so null stays distinct from 0 and
     * is written as NULL.
     */
    private Integer allowOutsideAppPdfDownload;

    /**
     * Arguments map one to one, in order, onto the first thirteen fields, while host, lastSeek and
     * every later field stay at their defaults. For example, an item built here and passed
     * straight to insert gets a NULL host column and 0 in download_index.
     */
    public OfflineContentItem(String id, String name, String description, int status, String type, String url, int courseId, String vidKey, long duration, String courseName, String expiryDate, int progress, long downloadedBytes) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.status = status;
        this.type = type;
        this.url = url;
        this.courseId = courseId;
        this.vidKey = vidKey;
        this.duration = duration;
        this.courseName = courseName;
        this.expiryDate = expiryDate;
        this.progress = progress;
        this.downloadedBytes = downloadedBytes;
    }

    /**
     * There is no setter for id, so moving an item to another key takes a new object.
     */
    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getStatus() { return status; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getUrl() { return url; }
    public int getCourseId() { return courseId; }
    public String getVidKey() { return vidKey; }
    public long getDuration() { return duration; }
    public String getCourseName() { return courseName; }
    public String getExpiryDate() { return expiryDate; }
    public int getProgress() { return progress; }
    /**
     * Changes only this object. The stored row keeps its old progress until the whole item is
     * inserted again, and that replaces every column.
     */
    public void setProgress(int progress) { this.progress = progress; }
    public long getDownloadedBytes() { return downloadedBytes; }
    public void setDownloadedBytes(long downloadedBytes) { this.downloadedBytes = downloadedBytes; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public Long getLastSeek() { return lastSeek; }
    /**
     * Accepts null, which clears the value so the next insert writes NULL to last_seek.
     */
    public void setLastSeek(Long lastSeek) { this.lastSeek = lastSeek; }
    public int getVideoCountAvailable() { return videoCountAvailable; }
    public void setVideoCountAvailable(int videoCountAvailable) { this.videoCountAvailable = videoCountAvailable; }
    public Long getVideoDurationAvailable() { return videoDurationAvailable; }
    public void setVideoDurationAvailable(Long videoDurationAvailable) { this.videoDurationAvailable = videoDurationAvailable; }
    public Long getVideoMaxDuration() { return videoMaxDuration; }
    public void setVideoMaxDuration(Long videoMaxDuration) { this.videoMaxDuration = videoMaxDuration; }
    public Integer getVideoMaxCount() { return videoMaxCount; }
    public void setVideoMaxCount(Integer videoMaxCount) { this.videoMaxCount = videoMaxCount; }
    public int getVideoCountFlag() { return videoCountFlag; }
    public void setVideoCountFlag(int videoCountFlag) { this.videoCountFlag = videoCountFlag; }
    public int getVideoDurationFlag() { return videoDurationFlag; }
    public void setVideoDurationFlag(int videoDurationFlag) { this.videoDurationFlag = videoDurationFlag; }
    public Integer getSecuredDownloads() { return securedDownloads; }
    public void setSecuredDownloads(Integer securedDownloads) { this.securedDownloads = securedDownloads; }
    public int getDownloadIndex() { return downloadIndex; }
    public void setDownloadIndex(int downloadIndex) { this.downloadIndex = downloadIndex; }
    public long getDownloadedAt() { return downloadedAt; }
    public void setDownloadedAt(long downloadedAt) { this.downloadedAt = downloadedAt; }
    public String getFolderId() { return folderId; }
    public void setFolderId(String folderId) { this.folderId = folderId; }
    public String getBatchId() { return batchId; }
    public void setBatchId(String batchId) { this.batchId = batchId; }
    public String getSectionId() { return sectionId; }
    public void setSectionId(String sectionId) { this.sectionId = sectionId; }
    public String getAttachmentId() { return attachmentId; }
    public void setAttachmentId(String attachmentId) { this.attachmentId = attachmentId; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getDownloadId() { return downloadId; }
    public void setDownloadId(String downloadId) { this.downloadId = downloadId; }
    public String getDownloadPath() { return downloadPath; }
    public void setDownloadPath(String downloadPath) { this.downloadPath = downloadPath; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getLocalUrl() { return localUrl; }
    public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public Integer getAllowOutsideAppPdfDownload() { return allowOutsideAppPdfDownload; }
    public void setAllowOutsideAppPdfDownload(Integer allowOutsideAppPdfDownload) { this.allowOutsideAppPdfDownload = allowOutsideAppPdfDownload; }
}
