// Stand-in server for the back office: part of the stub SOAP server used by tests and the start
// command in place of the real back-office services. It is not part of the app.
package com.renvaro.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reference data files the back office serves. Files are kept under their versioned name
 * "Base.VVVVVVVV.ext" (an 8-character version, as the app names them); the app knows them by
 * "Base.ext" and version. Checksums are the MD5 of the file's own bytes in hex.
 */
public final class ReferenceData
{
    /** Latest item per lower-case "Base.ext". */
    public final Map<String, Item> items = new LinkedHashMap<>();
    /** Archives built for GetReferenceUpdatesArchiveManifest, by checksum. */
    public final Map<String, byte[]> archives = new HashMap<>();

    public static final class Item
    {
        /** "Base.ext". */
        public final String name;
        public final String version;
        /** Resource, Database, LaunchWidget or Binary. */
        public final String fileType;
        public final byte[] data;
        public final String checksum;

        Item(String name, String version, String fileType, byte[] data)
        {
            this.name = name;
            this.version = version;
            this.fileType = fileType;
            this.data = data;
            this.checksum = md5(data);
        }

        /** "Base.VVVVVVVV.ext". */
        public String fileName()
        {
            return versionedName(name, version);
        }
    }

    /**
     * A file the device holds, as sent in GetReferenceUpdates.
     */
    public static final class DeviceFile
    {
        public final String fileName, fileType, version;

        public DeviceFile(String fileName, String fileType, String version)
        {
            this.fileName = fileName;
            this.fileType = fileType;
            this.version = version;
        }
    }

    /**
     * A ManifestItem of a reply.
     */
    public static final class Manifest
    {
        public String action, checksum, fileName, fileType, name, version;
        public int fileSize, transportSize;
    }

    /**
     * Loads refdata/&lt;FileType&gt;/Base.VVVVVVVV.ext files.
     */
    void load(File directory) throws IOException
    {
        File[] typeDirs = directory.listFiles(File::isDirectory);
        if (typeDirs == null)
        {
            return;
        }
        for (File typeDir : typeDirs)
        {
            File[] files = typeDir.listFiles(File::isFile);
            if (files == null)
            {
                continue;
            }
            for (File f : files)
            {
                put(typeDir.getName(), f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    /**
     * Adds or replaces a file; a newer version of a name replaces the older one.
     */
    public synchronized Item put(String fileType, String versionedFileName, byte[] data)
    {
        String[] parts = splitVersioned(versionedFileName);
        if (parts == null)
        {
            throw new IllegalArgumentException(versionedFileName + " is not a versioned file name (Base.VVVVVVVV.ext)");
        }
        Item item = new Item(parts[0], parts[1], fileType, data);
        Item old = items.get(key(item.name));
        if (old == null || old.version.compareTo(item.version) <= 0)
        {
            items.put(key(item.name), item);
        }
        return item;
    }

    public synchronized void remove(String name)
    {
        items.remove(key(name));
    }

    /**
     * Compares the device's files with the files held: new ones are Add, other versions Update
     * (naming the device's version, which the app marks for update), and files the server no longer
     * has are Delete. An up-to-date device gets an empty list.
     */
    public synchronized List<Manifest> updates(List<DeviceFile> onDevice)
    {
        Map<String, DeviceFile> device = new LinkedHashMap<>();
        for (DeviceFile f : onDevice)
        {
            device.put(key(f.fileName), f);
        }
        List<Manifest> list = new ArrayList<>();
        for (Item item : items.values())
        {
            DeviceFile held = device.remove(key(item.name));
            if (held == null)
            {
                list.add(manifest(item, "Add", item.version));
            }
            else if (!item.version.equalsIgnoreCase(held.version == null ? "" : held.version))
            {
                list.add(manifest(item, "Update", held.version));
            }
        }
        for (DeviceFile gone : device.values())
        {
            Manifest m = new Manifest();
            m.action = "Delete";
            m.fileName = versionedName(gone.fileName, gone.version);
            m.fileType = gone.fileType;
            m.name = gone.fileName;
            m.version = gone.version;
            list.add(m);
        }
        return list;
    }

    private Manifest manifest(Item item, String action, String version)
    {
        Manifest m = new Manifest();
        m.action = action;
        m.checksum = item.checksum;
        m.fileName = item.fileName();
        m.fileType = item.fileType;
        m.name = item.name;
        m.version = version;
        m.fileSize = item.data.length;
        m.transportSize = item.data.length;
        return m;
    }

    /**
     * Finds an item by "Base.ext" or by its current versioned file name. An older version is
     * unknown.
     */
    public synchronized Item find(String fileName) throws ServiceFault
    {
        if (fileName != null)
        {
            Item item = items.get(key(fileName));
            if (item != null)
            {
                return item;
            }
            String[] parts = splitVersioned(fileName);
            if (parts != null)
            {
                item = items.get(key(parts[0]));
                if (item != null && item.version.equalsIgnoreCase(parts[1]))
                {
                    return item;
                }
            }
        }
        throw new ServiceFault(ServiceFault.UNKNOWN_REFERENCE_ITEM, "The reference data item '" + fileName + "' is not known.");
    }

    /**
     * Builds (or reuses) the zip of the named files, each entry under its versioned file name,
     * and keeps it under its checksum for later block requests.
     */
    public synchronized byte[] archive(List<String> fileNames) throws ServiceFault
    {
        List<Item> chosen = new ArrayList<>();
        for (String name : fileNames)
        {
            chosen.add(find(name));
        }
        if (chosen.isEmpty())
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "No reference data files were requested.");
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out))
            {
                for (Item item : chosen)
                {
                    ZipEntry entry = new ZipEntry(item.fileName());
                    // A fixed time keeps the archive, and so its checksum, the same for the same
                    // files.
                    entry.setTime(946684800000L);
                    zip.putNextEntry(entry);
                    zip.write(item.data);
                    zip.closeEntry();
                }
            }
            byte[] bytes = out.toByteArray();
            archives.put(md5(bytes), bytes);
            return bytes;
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public synchronized byte[] archiveByChecksum(String checksum) throws ServiceFault
    {
        byte[] bytes = checksum == null ? null : archives.get(checksum.toLowerCase(Locale.ROOT));
        if (bytes == null)
        {
            throw new ServiceFault(ServiceFault.UNKNOWN_REFERENCE_ITEM, "No archive with checksum '" + checksum + "' has been prepared.");
        }
        return bytes;
    }

    /**
     * The block [offset, offset + count) of data; the block must lie within the data.
     */
    public static byte[] block(byte[] data, int offset, int count) throws ServiceFault
    {
        if (offset < 0 || count < 0 || offset > data.length || count > data.length - offset)
        {
            throw new ServiceFault(ServiceFault.INVALID_REQUEST, "The block " + offset + "+" + count + " lies outside the " + data.length + " bytes of the item.");
        }
        byte[] part = new byte[count];
        System.arraycopy(data, offset, part, 0, count);
        return part;
    }

    public static String md5(byte[] data)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits "Base.VVVVVVVV.ext" into {"Base.ext", "VVVVVVVV"}; null when the name has no
     * 8-character version before its extension.
     */
    static String[] splitVersioned(String fileName)
    {
        int extDot = fileName.lastIndexOf('.');
        if (extDot <= 0)
        {
            return null;
        }
        String withoutExt = fileName.substring(0, extDot);
        int verDot = withoutExt.lastIndexOf('.');
        if (verDot <= 0 || withoutExt.length() - verDot - 1 != 8)
        {
            return null;
        }
        return new String[]{withoutExt.substring(0, verDot) + fileName.substring(extDot), withoutExt.substring(verDot + 1)};
    }

    static String versionedName(String name, String version)
    {
        if (version == null || version.isEmpty())
        {
            return name;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name + "." + version : name.substring(0, dot) + "." + version + name.substring(dot);
    }

    private static String key(String name)
    {
        return name.toLowerCase(Locale.ROOT);
    }
}
