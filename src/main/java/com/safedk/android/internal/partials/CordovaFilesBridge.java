/*
 * Static wrappers stand in for constructing FileOutputStream and FileInputStream and for
 * FileInputStream.getFD. Each one logs a debug line, performs the real operation, and then reports
 * the path, stream or descriptor to CreativeInfoManager under the same fixed package-name string.
 * The output-stream wrappers return whatever the manager hands back. The input-stream and
 * descriptor wrappers return their own objects and ignore any result from the manager. No state is
 * kept between calls.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bridge class to "java.io.FileOutputStream" and "java.io.FileInputStream"
 *
 */
public class CordovaFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("CordovaFiles" + "|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CordovaFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        // The stream is opened before the manager hears of it, so a FileNotFoundException reaches
        // the caller and nothing is reported for a file that could not be opened.
        FileOutputStream fos = new FileOutputStream(file);
        // Callers get whatever CreativeInfoManager.onFileOutputStreamOpened returns, not necessarily fos.
        return CreativeInfoManager.onFileOutputStreamOpened("org.apache.cordova", file.getPath(),fos);
    }

    public static FileOutputStream fileOutputStreamCtor(String filePath, boolean append) throws FileNotFoundException {
        Logger.d("CordovaFiles" + "|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CordovaFilesBridge;->fileOutputStreamCtor(Ljava/lang/String;Z)Ljava/io/FileOutputStream;");
        // append goes straight to the FileOutputStream constructor, and the manager gets the path
        // string exactly as the caller gave it, not a resolved absolute path.
        return CreativeInfoManager.onFileOutputStreamOpened("org.apache.cordova", filePath,new FileOutputStream(filePath, append));
    }

    public static FileInputStream fileInputStreamCtor(String filePath) throws FileNotFoundException {
        Logger.d("CordovaFiles" + "|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CordovaFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        FileInputStream fis = new FileInputStream(filePath);
        CreativeInfoManager.onFileInputStreamOpened("org.apache.cordova", fis,filePath);
        // The caller always gets the fis built above; any result from onFileInputStreamOpened is
        // unused.
        return fis;
    }

    public static FileDescriptor fileInputStreamGetFD(FileInputStream fis) throws IOException {
        Logger.d("CordovaFiles" + "|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/CordovaFilesBridge;->fileInputStreamGetFD(Ljava/io/FileInputStream;)Ljava/io/FileDescriptor;");
        // If getFD throws IOException, onFileDescriptorTaken is skipped and the exception reaches
        // the caller.
        FileDescriptor fd = fis.getFD();
        CreativeInfoManager.onFileDescriptorTaken("org.apache.cordova", fis, fd);
        return fd;
    }

}
