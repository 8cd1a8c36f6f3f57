/*
 * A Qt activity that manages backup files through the Storage Access Framework, exports and shares
 * files, opens Wi-Fi settings and tracks location. The user-picked folder is held in the static
 * backupFolderTree and saved under the key "backupFolderTree" in the "heal" preferences, and
 * onResume restores it. getDocumentTree either lists the known folder at once or launches the
 * picker with request code 123; onActivityResult then takes persistable permission, saves the URI
 * and lists the files. Listings reach native code through resultFileList. Location updates run
 * only between onResume and onPause and overwrite the coordinate fields.
 */
package com.obbebex.moana;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.qtproject.qt5.android.QtNative;
import org.qtproject.qt5.android.bindings.QtActivity;

public class Native extends QtActivity
{
    /**
     * Implemented in native code. It receives a flat array of file name then size in bytes as a
     * decimal string for each file, or an empty array when the folder is missing, denied or
     * cancelled.
     */
    public static native void resultFileList(Object[] result);

    /**
     * Kept from startLocationTrace so stopLocationTrace can remove the listener; null while not
     * tracking.
     */
    private LocationManager manager = null;
    private double latitude = 0.0;  // 위도
    private double longitude = 0.0;  // 경도

    /**
     * Each fix overwrites both coordinates; they stay 0.0 until the first fix arrives.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // 현재 위치 좌표 업데이트
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Log.d("Native", "Location updated: " + latitude + ", " + longitude);
        }


    };
    /**
     * Static, so it is shared by all callers and outlives a single activity instance.
     */
    private static DocumentFile backupFolderTree = null;
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("heal", Context.MODE_PRIVATE);
        String uriTreePath = preferences.getString("backupFolderTree", null);
        // If the saved tree cannot be both read and written, backupFolderTree keeps its current
        // value.
        if (uriTreePath != null && !uriTreePath.isEmpty()) {
            DocumentFile tree = DocumentFile.fromTreeUri(QtNative.activity(), Uri.parse(uriTreePath));
            boolean canAccess = (tree.canRead() && tree.canWrite());
            if (canAccess) {
                backupFolderTree = tree;
            }
        }

        // Location updates run only while the activity is resumed; onPause removes them.
        startLocationTrace();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationTrace();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Any result other than RESULT_OK, such as the user backing out, clears the tree and
        // reports an empty list.
        if(resultCode == Activity.RESULT_OK) { // 사용자가 폴더 선택을 완료했을때
            Uri uri = resultData.getData();
            backupFolderTree = DocumentFile.fromTreeUri(getBaseContext(), uri);
            if (null == backupFolderTree) {
                Log.d("HC_Android", "Invalid tree");
                resultFileList(new String[0]);
                return;
            }
            // Only the read and write grant bits from the returned intent are kept. Taking them as
            // persistable keeps access after a restart, which lets onResume reopen the saved URI.
            int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            String str = backupFolderTree.getUri().toString();
            SharedPreferences preferences = getSharedPreferences("heal", Context.MODE_PRIVATE);
            preferences.edit().putString("backupFolderTree", str).apply();
            listUpBackupFiles();
        } else {
            Log.d("HC_Android", "Permission denied");
            backupFolderTree = null;
            resultFileList(new String[0]);
        }
    }

    /**
     * With a known folder and no forced choice, it sends the listing through resultFileList and
     * returns the folder name. Otherwise it launches the picker and returns an empty string, and
     * the listing arrives later from onActivityResult.
     */
    public String getDocumentTree(final Context context, final boolean forceChoose) {

        if (null != backupFolderTree && !forceChoose) {
            listUpBackupFiles();
            return backupFolderTree.getName();
        } else {
            // Starting location suggested to the picker: Documents/BackupFiles in public storage,
            // passed as EXTRA_INITIAL_URI.
            Uri uri = Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                              + "/" + "BackupFiles");
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
            QtNative.activity().startActivityForResult(intent, 123);
        }
        return "";
    }

    public String getDocumentTreePath() {
        if (null != backupFolderTree)
           return backupFolderTree.getName();
        return "";
    }

    /**
     * Requires backupFolderTree to be set; both callers check or have just assigned it.
     */
    private void listUpBackupFiles() {
        Log.d("HC_Android", "list up backup files: " + backupFolderTree);
        // Sort by name
        DocumentFile[] fileArray = backupFolderTree.listFiles();
        // Case-insensitive by display name, so "b.db" sorts before "C.db".
        Arrays.sort(fileArray, new Comparator<DocumentFile>(){
            public int compare(DocumentFile f1, DocumentFile f2)
            {
                return f1.getName().compareToIgnoreCase(f2.getName());
            } });
        final List<String> docInfo = new ArrayList<>();
        Log.d("HC_Android", fileArray.length + " files from backupFolderTree");
        for (int i = 0; i < fileArray.length; i++) {
            // n is the index of the name about to be added, and n+1 holds its size. Two files give
            // [a.db, 10, b.db, 20].
            int n = docInfo.size();
            docInfo.add(fileArray[i].getName());
            docInfo.add(String.valueOf(fileArray[i].length()));
            Log.d("HC_Android", "File: " + docInfo.get(n) + " (" + docInfo.get(n+1) + " bytes)");
        }
        resultFileList(docInfo.toArray(new String[docInfo.size()]));
    }


    @Override
    public boolean deleteFile(String filePath) {
        Log.d("HC_Android", "Delete document file: " + filePath);
        if (null != backupFolderTree) {
            String [] parts = filePath.split("/");
            String fileName = parts[parts.length-1];
            for (DocumentFile file : backupFolderTree.listFiles()) {
                if (fileName.equals(file.getName()))    {
                    return file.delete();
                }
            }
        } else {
            Log.d("HC_Android", "No tree object");
            resultFileList(new String[0]);
        }

        return false;
    }

    /**
     * Returns the absolute path of the cached copy, or an empty string when there is no tree, no
     * match or the copy fails.
     */
    public String copyBackupFileTreeToCache(String filePath, final boolean force_copy) {
        Log.d("HC_Android", "Copy document file to legacy folder: " + filePath);
        if (null != backupFolderTree) {
            String [] parts = filePath.split("/");
            String fileName = parts[parts.length-1];
            File dstdir = QtNative.activity().getExternalCacheDir();

            // The external cache can be null when shared storage is unavailable; the internal
            // cache is then used.
            if ((null == dstdir) || !dstdir.exists()) {
                // use internal storage instead
                dstdir = QtNative.activity().getCacheDir();
            }
            // 기존에 업데이트된 파일들 모두 삭제
            // Plain files in the cache are deleted first, so only the copied file remains;
            // subfolders are kept.
            File [] del_files = dstdir.listFiles();
            if (null != del_files) {
                for (int i = 0; i < del_files.length; i++) {
                    File delf = del_files[i];
                    // Only plain files are deleted; subfolders are kept.
                    if (delf.isFile())
                    {
                        delf.delete();
                    }
                }
            }
            DocumentFile[] saf_files = backupFolderTree.listFiles();
            for (DocumentFile saf_f : saf_files)    {
                if (fileName.equals(saf_f.getName()))    {
                    // The copy keeps the file's own name directly inside the chosen cache folder.
                    File n_f = new File(dstdir.getAbsolutePath()+ File.separator + fileName);
                    if (copySAF2Legacy(QtNative.activity(), saf_f, n_f.getAbsolutePath(), force_copy) ) {
                        return n_f.getAbsolutePath();
                    }
                }
            }
            return "";
        } else {
            Log.d("HC_Android", "No tree object");
            resultFileList(new String[0]);
            return "";
        }
    }

    private boolean copySAF2Legacy(Context context,
                                   DocumentFile saf_file,
                                   String dst_path, final boolean force_copy) {
        ContentResolver resolver = context.getContentResolver();
        final int BUFFER = 4096;
        if (null == resolver)   {
            // error
            return false;
        }

        if (!force_copy) {
            File dst_file = new File(dst_path);
            // Without force_copy, an existing destination over 1024 bytes counts as already
            // copied. A 2000-byte file is kept and true returned, while a 500-byte one is
            // overwritten.
            if (dst_file.exists() && (dst_file.length() > 1024)) {
                // assume with same file
                return true;
            }
        }

        // Both streams close on every path; the destination is opened only when the source was.
        try (InputStream in = resolver.openInputStream(saf_file.getUri());
             FileOutputStream out = (null == in) ? null : new FileOutputStream(dst_path)) {
            if (null == in) {
                return false;
            }

            byte[] data = new byte[BUFFER];
            int count;

            // read returns -1 at end of stream, which ends the loop.
            while ( (count = in.read(data)) > 0) {
                out.write(data, 0, count);
            }

            out.flush();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies one local file to another path in 4096-byte chunks. IOException is printed and not
     * rethrown, so the caller gets no signal of failure.
     */
    private void copyFile(String source, String dest) {
        final int BUFFER_SIZE = 4096;
        try (FileInputStream fileInputStream = new FileInputStream(source);
             FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
            byte[] data = new byte[BUFFER_SIZE];
            int count;
            while ((count = fileInputStream.read(data)) > 0) {
                fileOutputStream.write(data, 0, count);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * sourcePath and destPath are paired by index, so destPath needs at least as many entries.
     * Each source is copied to its destination. With isExportOnly it is also copied into
     * Documents/ExportFiles and no share sheet opens; otherwise a chooser shares every destination
     * file.
     */
    public void sendFiles(Context context, String [] sourcePath, String[] destPath , final boolean isExportOnly) {
        ArrayList<Uri> fileUris = new ArrayList<>();
        String packageName = context.getPackageName();
        File exportFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File destFolder = new File(exportFolder.getAbsolutePath() + "/" + "ExportFiles");

        if (!destFolder.exists()) {
            // mkdir creates only the last folder level, so Documents itself must already exist.
            destFolder.mkdir();
        }

        for (int i = 0; i < sourcePath.length; i++) {
            File tmpFile = new File(destPath[i]);
            String tmpFileName = tmpFile.getName();
            copyFile(sourcePath[i], destPath[i]);
            if(isExportOnly) {
                copyFile(sourcePath[i], destFolder.getAbsolutePath() + "/" + tmpFileName);
            }
            // generate uris
            Uri tmpUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    ? FileProvider.getUriForFile(this, packageName + ".fileprovider", tmpFile)
                    : Uri.fromFile(tmpFile);
            // From API 24 a content URI from the FileProvider with authority
            // "<package>.fileprovider" is used, since file URIs cannot be passed to other apps
            // there. Older versions use a plain file URI.
            fileUris.add(tmpUri);
        }

        if(isExportOnly) return;

        // create intent
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Lets the receiving app read and write the content URIs passed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        QtNative.activity().startActivity(Intent.createChooser(intent, "Send Files"));
    }

    /**
     * Opens the Wi-Fi settings screen. If that throws, it tries the PICK_WIFI_NETWORK action, and
     * a second failure is only printed.
     */
    public void moveToWifiSetting() {
        boolean moveSuccess = false;
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            QtNative.activity().startActivity(intent);
            moveSuccess = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            moveSuccess = false;
        }

        if (!moveSuccess) {
            try {
                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                QtNative.activity().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Prefers GPS over the network provider. Updates come at most once every 1000 ms and only
     * after moving 10 m. A SecurityException, thrown when location permission is missing, is
     * printed.
     */
    private void startLocationTrace() {
        try {
            manager = (LocationManager)getSystemService(LOCATION_SERVICE);
            if (manager == null) return;

            boolean isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkLocationEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled)    {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, locationListener);
                Log.d("Native", "Request GPS location");
            } else if (isNetworkLocationEnabled) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener);
                Log.d("Native", "Request network location");
            } else {
                Log.w("Native", "No service provider is available");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void stopLocationTrace() {
        if (null != manager) {
            manager.removeUpdates(locationListener);
            // Clearing manager makes a second call do nothing until startLocationTrace runs again.
            manager = null;
        }
    }

}
