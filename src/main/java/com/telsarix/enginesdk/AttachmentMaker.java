/*
 * Builds a zip archive from files on disk, then passes its path to a native call whose return
 * value becomes the result. By default it walks the whole files root, leaves out anything named by
 * the relative lists, and adds whatever the absolute lists name; a custom list replaces all of
 * that. The setters must be called before createDefaultArchive for their lists to count, and each
 * one rejects a null or empty list with -15. Files under the root are stored with names relative
 * to it, and other files keep their absolute path.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class AttachmentMaker {
    private static final String logTag = "AttachmentMaker";
    final String zipPath;
    final int bufferSize;
    final String basePath;
    final File baseDir;
    Context context;
    File zipFile;
    ArrayList<String> relativeDirs;
    ArrayList<String> relativeFiles;
    ArrayList<String> absoluteDirs;
    ArrayList<String> absoluteFiles;

    static {
        // Loaded when the class initializes so the native method below can be bound.
        System.loadLibrary("EngineManager");
    }

    protected AttachmentMaker(@NonNull Context context, @NonNull String path)
    {
        bufferSize = 1024;
        this.context = context;
        zipPath = path;
        zipFile = new File(zipPath);
        basePath = BaseEngine.getFilesRootDir(this.context);
        baseDir = new File(basePath);
    }

    /**
     * Recursively adds every regular file under file, or file itself, to targets, skipping any
     * that appear in sub. File equality compares paths, so an exclusion only matches the same path
     * spelling. A directory that can't be listed is logged and skipped.
     */
    private void collectFiles(@NonNull File file, HashSet<File> targets, @Nullable HashSet<File> sub)
    {
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            if (files == null)
            {   SDKLogger.writeLogEntry(logTag, "Can not access " + file.getAbsolutePath() + " folder");
                return;
            }
            for (File f: files)
                collectFiles(f, targets, sub);
        }
        else
        {   if (sub != null)
            {   if (! sub.contains(file))
                {   targets.add(file);
                }
            }
            else
            {   targets.add(file);
            }
        }
    }

    /**
     * Used for a custom list: missing paths are skipped silently, directories are expanded fully,
     * and plain files are added as they are.
     */
    private void collectPaths(ArrayList<String> paths, HashSet<File> targets)
    {
        for (String path : paths)
        {   File file = new File(path);
            if (! file.exists())
            {   continue;
            }

            if (file.isDirectory())
            {   collectFiles(file, targets, null);
            }
            else
            {   targets.add(file);
            }
        }
    }

    /**
     * Relative names are joined to basePath by plain string concatenation, with no separator
     * added. A listed dir that exists but is a file, or a listed file that is a directory, stops
     * with -1; missing entries are skipped.
     */
    private int addEntries(ArrayList<String> dirs, ArrayList<String> files, HashSet<File> targets, boolean relative)
    {
        if (dirs != null)
        {   for (String dir : dirs)
            {   File dirToAdd = relative ? new File(basePath + dir) : new File(dir);
                if (! dirToAdd.exists())
                {   continue;
                }
                if (! dirToAdd.isDirectory())
                {   return -1;
                }
                collectFiles(dirToAdd, targets, null);
            }
        }
        if (files != null)
        {   for (String file : files)
            {   File fileToAdd = relative ? new File(basePath + file) : new File(file);
                if (! fileToAdd.exists())
                {   continue;
                }
                if (fileToAdd.isDirectory())
                {   return -1;
                }
                targets.add(fileToAdd);
            }
        }
        return 0;
    }

    protected int setRelativeDirs(ArrayList<String> dirs)
    {
        if (dirs == null || (dirs.size() == 0))
        {
            return -15;
        }
        relativeDirs = dirs;
        return 0;
    }

    protected int setRelativeFiles(ArrayList<String> files)
    {
        if (files == null || (files.size() == 0))
        {
            return -15;
        }
        relativeFiles = files;
        return 0;
    }

    protected int setAbsoluteDirs(ArrayList<String> dirs)
    {
        if (dirs == null || (dirs.size() == 0))
        {
            return -15;
        }
        absoluteDirs = dirs;
        return 0;
    }

    protected int setAbsoluteFiles(ArrayList<String> files)
    {
        if (files == null || (files.size() == 0))
        {
            return -15;
        }
        absoluteFiles = files;
        return 0;
    }

    protected int createDefaultArchive()
    {
        return createArchive(null);
    }

    /**
     * Both collections are HashSets, so a file reached twice is archived once, and entries are
     * written in hash order.
     */
    protected int createArchive(@Nullable ArrayList<String> customFiles)
    {   final byte[] buf = new byte[bufferSize];
        final HashSet<File> toBeIncluded = new HashSet<>();
        final HashSet<File> toBeSubtracted = new HashSet<>();
        FileInputStream fi = null;
        ZipOutputStream zos = null;

        // Any existing archive is deleted first, so a failed run leaves nothing at zipPath.
        try
        {   zipFile.delete();

            if (customFiles != null)
                collectPaths(customFiles, toBeIncluded);
            else
            {   // Relative entries are left out of the base directory; absolute entries are added
                if (addEntries(relativeDirs, relativeFiles, toBeSubtracted, true) != 0)
                    throw new Exception();

                if (addEntries(absoluteDirs, absoluteFiles, toBeIncluded, false) != 0)
                    throw new Exception();
                // Walks the whole root, dropping files gathered into toBeSubtracted; absolute
                // entries already in the set stay, even when they lie under the root.
                collectFiles(baseDir, toBeIncluded, toBeSubtracted);
            }
            zos = new ZipOutputStream(new FileOutputStream(zipPath));

            for (File file : toBeIncluded)
            {   fi = file.exists() ? new FileInputStream(file) : null;
                if (fi == null)
                {   continue;
                }

                String absolutePath = file.getAbsolutePath();
                // Example: with basePath /r/files, the file /r/files/logs/a.txt becomes entry
                // /logs/a.txt; a file outside the root keeps its full path as its name.
                ZipEntry ze = absolutePath.startsWith(basePath) ?
                        new ZipEntry(absolutePath.substring(absolutePath.indexOf(basePath) + basePath.length())) :
                        new ZipEntry(absolutePath);
                ze.setTime(file.lastModified());
                zos.putNextEntry(ze);
                int length;
                while ((length = fi.read(buf)) > 0)
                {   zos.write(buf, 0, length);
                }
                zos.closeEntry();
                fi.close();
            }
            if (fi != null)
            {   try { fi.close(); } catch (Exception e) {}
            }

            if (zos != null)
            {   try { zos.close(); } catch (Exception e) {}
            }
            // The zip is closed before the native call, and that call's return value is the
            // method's result.
            return a(zipPath);
        }
        catch (Exception e)
        {   if (zos != null)
            {   try { zos.close(); } catch (Exception ex) { }
            }
            // On any failure, including -1 from addEntries, the partial archive is removed and -1
            // is returned.
            zipFile.delete();
        }
        finally
        {   if (fi != null)
            {   try { fi.close(); } catch (Exception e) {}
            }

            if (zos != null)
            {   try { zos.close(); } catch (Exception e) {}
            }
        }
        return -1;
    }

    private native int a(String zipPath);
}
