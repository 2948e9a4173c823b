package br.com.pelranix.library.android.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Useful methods to deal with Zip files.
 */
public class Zip {

    private static final String tag = "Zip";

    /**
     * Extracts every file entry of inputFile under destinationBaseDir and returns "sucesso", or
     * "erro" on the first exception of any kind. Entries written before a failure stay on disk.
     * The two paths are joined by plain concatenation, so destinationBaseDir needs a trailing "/":
     * "out" plus "a.txt" writes "outa.txt".
     */
    public static String extractZip(String inputFile, String destinationBaseDir){
        ZipInputStream in = null;
        try{
            // Open the ZIP file
            in = new ZipInputStream(new FileInputStream(inputFile));

            // Get the first entry
            ZipEntry entry = in.getNextEntry();
            // Loop while there are entries
            while (entry != null) {
                String entryName = entry.getName();
                // An entry with a ".." segment aborts the whole extraction, not only that entry.
                if (hasParentSegment(entryName)) {
                    throw new IOException("Invalid entry name: " + entryName);
                }

                String fullOuputPath = destinationBaseDir + entryName;

                // If the joined path contains no "/", lastIndexOf gives -1, substring throws, and
                // the method returns "erro".
                String targetDir = fullOuputPath.substring(0, fullOuputPath.lastIndexOf("/"));

                // Directory entries write nothing. Their directories are created by mkdirs when a
                // file inside them is extracted.
                if (!entryName.endsWith("/")) {
                    Log.i(tag, "entryName = " + entryName);
                    File targetDirectoryFile = new File(targetDir);
                    // mkdirs returns false for a directory that already exists, so its result is
                    // not a failure signal here.
                    targetDirectoryFile.mkdirs();

                    FileOutputStream out = new FileOutputStream(destinationBaseDir + entryName);

                    byte[] buffer = new byte[2048];
                    int bytesRead;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    try {
                        while ((bytesRead = in.read(buffer, 0, 2048)) > -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        out.close();
                    }
                    in.closeEntry();
                }
                // getNextEntry also closes an unfinished entry, so skipped directory entries need
                // no closeEntry.
                entry = in.getNextEntry();
            }
            // Close the ZIP file
            in.close();
            return "sucesso";
        }catch(Exception e) {
            e.printStackTrace();
            return "erro";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Used by compressFiles. Extraction uses its own 2048 literal.
     */
    private static final int BUFFER = 2048;

    private String zipFileName;

    /**
     * Stays null unless the two-argument constructor is used. The one-argument extract methods
     * then throw.
     */
    private String destinationBaseDir;

    public Zip(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    public Zip(String zipFileName, String destinationBaseDir) {
        this.zipFileName = zipFileName;
        this.destinationBaseDir = destinationBaseDir;
    }

    /**
     * Extract only contents with same exact name to the destination directory.
     * @param exactName The name to extract the content must be exact.
     */
    public int extractFile(String exactName) throws Exception {

    	if (destinationBaseDir == null) {
    		throw new Exception("Destination directory must be especified.");
    	}
    	
    	return this.extractFile(exactName, this.destinationBaseDir);
    }
    
    /**
     * Extract only contents with same exact name to a given output directory.
     * @param exactName The name to extract the content must be exact.
     * @param outputBaseDir Directory to extract content into.
     */
    public int extractFile(String exactName, String outputBaseDir) {

        // Each matching entry is counted. A name repeated in the archive is written again over the
        // same file and counted twice, and a matching directory entry counts even though nothing
        // is written.
        int toReturn = 0;
        ZipInputStream in = null;
        try {
            // Open the ZIP file
            in = new ZipInputStream(new FileInputStream(this.zipFileName));

            // get the first entry
            ZipEntry entry = in.getNextEntry();
            // Loop while there are entries
            while (entry != null) {
                String entryName = entry.getName();
                if ((entryName != null) && (entryName.equals(exactName))) {
                    extractFileEntry(in, entryName, outputBaseDir);

                    in.closeEntry();
                    toReturn++;
                }

                // get next entry
                entry = in.getNextEntry();
            }

            // Close the ZIP file
            in.close();

        } catch (Exception e) {
            // Any failure, including a ".." entry, ends the scan and returns the count reached so
            // far.
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }

        return toReturn;
    }

    /**
     * Extract all contents that matches the given regular expression.
     * @param regExp Regular expression.
     * @return numero de arquivos extraídos
     */
    public int extractRegExp(String regExp) throws Exception {

    	if (destinationBaseDir == null) {
    		throw new Exception("Destination directory must be especified.");
    	}
    	
    	return this.extractRegExp(regExp, this.destinationBaseDir);
    }
    
    /**
     * Extract all contents that matches the given regular expression.
     * @param regExp Regular expression.
     * @param outputBaseDir Directory to extract content into.
     * @return numero de arquivos extraídos
     */
    public int extractRegExp(String regExp, String outputBaseDir) {

        int toReturn = 0;
        ZipInputStream in = null;
        try {
            // Open the ZIP file
            in = new ZipInputStream(new FileInputStream(this.zipFileName));

            // Get the first entry
            ZipEntry entry = in.getNextEntry();
            // Loop while there are entries
            while (entry != null) {
                String entryName = entry.getName();
                // matches needs the whole name to match: ".*\.mp3" selects "a/b.mp3", but "mp3"
                // alone selects nothing. An invalid pattern throws on the first entry, and the
                // method returns 0.
                if ((entryName != null) && (entryName.matches(regExp))) {
                    extractFileEntry(in, entryName, outputBaseDir);

                    in.closeEntry();
                    toReturn++;
                }
                entry = in.getNextEntry();
            }

            // Close the ZIP file
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }

        return toReturn;
    }

    /**
     * True when any segment between "/" or "\" is exactly "..". So "a/../b" and "a\..\b" are
     * rejected, while "a..b" and "..x" are not.
     */
    private static boolean hasParentSegment(String entryName) {
        for (String part : entryName.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void extractFileEntry(ZipInputStream in, String entryName, String outputBaseDir) throws IOException {
        if (hasParentSegment(entryName)) {
            throw new IOException("Invalid entry name: " + entryName);
        }
        // Plain concatenation again, so outputBaseDir needs a trailing "/".
        String fullOuputPath = outputBaseDir + entryName;

        String targetDir = fullOuputPath.substring(0, fullOuputPath.lastIndexOf("/"));

        if (!entryName.endsWith("/")) {

            Log.i(tag, "entryName = " + entryName);
            File targetDirectoryFile = new File(targetDir);
            targetDirectoryFile.mkdirs();

            // Opening the stream truncates a file that already exists at this path.
            FileOutputStream out = new FileOutputStream(outputBaseDir + entryName);

            byte[] buffer = new byte[2048];
            int bytesRead;
            try {
                while ((bytesRead = in.read(buffer, 0, 2048)) > -1) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
        }
    }

    /**
     * Compress a single file to a zip.
     * @param fileName Name of the file to be compressed.
     */
    public int compressFile(String fileName) {

        // Same result as compressFiles with a one-element list.
        String[] fileList = new String[1];
        fileList[0] = fileName;

        return this.compressFiles(fileList);
    }

    /**
     * Compress files to a given zip.
     * @param fileList Name of the list of files to be compressed.
     */
    public int compressFiles(String[] fileList) {
        // Counts files fully copied. On a failure, the files added before it are what is returned.
        int toReturn = 0;
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {

            // Opening the output truncates any existing archive of this name.
            fileOutputStream = new FileOutputStream(this.zipFileName);
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

            byte buffer[] = new byte[BUFFER];

            for (int i = 0; i < fileList.length; i++) {
                Log.v("Compress", "Adding: " + fileList[i]);
                FileInputStream fileInputStream = new FileInputStream(fileList[i]);
                bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
                // Entries are named by the part after the last "/", so "/sdcard/a/x.txt" becomes
                // "x.txt". Two inputs with the same file name make putNextEntry throw a
                // duplicate-entry ZipException, which ends the loop.
                ZipEntry zipEntry = new ZipEntry(fileList[i].substring(fileList[i].lastIndexOf("/") + 1 /* + 1 to take the slash out */));
                zipOutputStream.putNextEntry(zipEntry);
                int count;
                while ((count = bufferedInputStream.read(buffer, 0, BUFFER)) != -1) {
                    zipOutputStream.write(buffer, 0, count);
                }
                bufferedInputStream.close();
                toReturn++;
            }
            zipOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bufferedInputStream);
            closeQuietly(zipOutputStream);
            closeQuietly(fileOutputStream);
        }

        return toReturn;
    }
}
