package com.altarel.photo.filter.editor.managers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class SystemFontScanner {
	
	static class FontNameReader {

		/** Read value at the specified offset as unsigned short. */
		private int unsignedShortAt(byte[] table, int offset) {
			// Big-endian: the bytes 0x01, 0x02 give 258.
			return ((table[offset] & 0xFF) << 8) | (table[offset + 1] & 0xFF);
		}

		/**
		 * Holds the file open for the current call only, so one reader must not scan two files at
		 * once.
		 */
		private RandomAccessFile file = null;

		/** Read exactly as many bytes to fill byte array. */
		private void readFully(byte[] buffer) throws IOException {
			// A single read may return fewer bytes, or -1 at end of file; either counts as
			// failure.
			if (file.read(buffer) != buffer.length) {
				throw new IOException();
			}
		}

		private int readUnsignedByte() throws IOException {
			return file.read() & 0xFF;
		}

		private int readInt() throws IOException {
			return 
					(readUnsignedByte() << 24) |
					(readUnsignedByte() << 16) |
					(readUnsignedByte() << 8) |
					readUnsignedByte();
		}

		private int readUnsignedShort() throws IOException {
			return (readUnsignedByte() << 8) | readUnsignedByte();
		}

		/**
		 * Read the full font name from a TrueType or OpenType file, or return
		 * {@code null} if the file is not such a font or has no usable name.
		 */
		public String readFontName(String filePath) {

			try {
				file = new RandomAccessFile(filePath, "r");
				int tag = readInt(); // 0x74727565 is TrueType while 0x00010000 is Opentype
				if (tag != 0x74727565 && tag != 0x00010000) {
					return null;
				}			
				
				int tableCount = readUnsignedShort();
				readUnsignedShort(); // searchRange
				readUnsignedShort(); // entrySelecor
				readUnsignedShort(); // rangeShift

				// Each table directory entry is 16 bytes: tag, checksum, offset and length.
				for (int i=0; i<tableCount; i++) {
					int tableTag = readInt();
					readInt(); // checksum
					int offset = readInt();
					int length = readInt();
					
					if (tableTag == 0x6E616D65) { // "name"
						byte[] nameTable = new byte[length];
						file.seek(offset);
						readFully(nameTable);
						
						// After the format field come the record count and the offset of the
						// string storage from the table start.
						int recordCount = unsignedShortAt(nameTable, 2);
						int recordOffset = unsignedShortAt(nameTable, 4);
						
						for (int j=0; j<recordCount; j++) {
							// Name records are 12 bytes each, starting at byte 6: platform,
							// encoding, language, name id, length and string offset.
							int offs = 6 + 12*j;
							int platformId = unsignedShortAt(nameTable, offs);
							int nameId = unsignedShortAt(nameTable, offs+6);
							
							// Only Macintosh platform records are used.
							if (nameId == 4 && platformId == 1) { // full name
								int lenInt = unsignedShortAt(nameTable, offs+8);
								offs += 10;
								int strOffs = unsignedShortAt(nameTable, offs);
								int strIdx = strOffs + recordOffset;
								// Rejects strings that would run past the table. The bytes are
								// decoded with the default charset.
								if (strIdx >= 0 && strIdx + lenInt < length) {
									return new String(nameTable, strIdx, lenInt);
								}
							}
							
						}
					}
				}
			} catch (IOException e) {
				// ignore corrupt files
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						// nothing left to release
					}
					// Cleared so the same reader can open the next file.
					file = null;
				}
			}
			
			return null;
		}
		
	}
	
	/**
	 * Find system fonts by reading the font name of every file in directories
	 * {@code /system/fonts}, {@code /system/font}, or {@code /data/fonts}.
	 */
	public static HashMap<String, String> findSystemFonts() {
		HashMap<String, String> fontMap = new HashMap<String, String>();
		final String[] sd = new String[] {"/system/fonts", "/system/font", "/data/fonts"};
		FontNameReader fnr = new FontNameReader();
		
		for (int i=0; i<3; i++) {
			String sdir = sd[i];
			File fdir = new File(sdir);
			if (!fdir.exists()) {
				continue;
			}
			File[] files = fdir.listFiles();
			// listFiles gives null when the path is not a readable directory.
			if (files == null) {
				continue;
			}
			
			// A name found again later replaces the earlier path, so /data/fonts overrides
			// /system/fonts.
			for (File file : files) {
				String fname = fnr.readFontName(file.getAbsolutePath());
				if (fname != null) {
					fontMap.put(fname, file.getAbsolutePath());					
				}
			}
		}
		
		// Returns null, not an empty map, when no font was found.
		return (fontMap.isEmpty() ? null : fontMap);
	}

}
