/*
 * Holds how one scene object is placed and drawn: its layer, install type, draw flags, default
 * action, bubble alignment and a sizeW by sizeH grid of cell bytes. It moves this data between
 * memory and two files named from the lowercased object code, a compact binary objects/<code>.obj
 * and an XML objects/<code>.xml. load and save handle the binary form and must keep the same field
 * order. loadXML and saveXML handle the XML form and match attributes by name. The constructor
 * only sets the code, so the other fields keep their defaults until a load runs.
 */
package com.prinolor.avatar;

import com.prinolor.map.eInstallType;
import com.prinolor.map.eLayerKind;
import com.prinolor.util.ParseUtil;
import com.prinolor.util.ResourceUtil;
import com.prinolor.util.XMLUtil;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class SceneObjectData {
	public String objectCode = "";
	public String objectName = "";
	public eLayerKind installLayer = eLayerKind.LAYER_MAX;
	public eInstallType installType = eInstallType.INSTALL_MAX;
	public boolean overDraw = false;
	public boolean applyLight = false;
	public boolean haveAnimation = false;
	public boolean enableResetAnimation = false;
	/**
	 * Stored as a signed 16-bit short in the binary file, so only values from -32768 to 32767
	 * survive a save and load.
	 */
	public int defaultAction = -1;
	/**
	 * Align flag values, written and read back as a single byte.
	 */
	public int bubbleHAlign = Align.center;
	public int bubbleVAlign = Align.top;
	public int sizeW = 0;
	public int sizeH = 0;
	/**
	 * Grid of sizeW*sizeH bytes, indexed 0 to n-1. It stays null until a load sees both sizes
	 * positive.
	 */
	public byte[] cells = null;

	public SceneObjectData(String code) {
		objectCode = code;
	}
	
	public boolean load() {
		boolean result = false;

		try {
			String fname = getResourcePath(objectCode);
			FileHandle fh = ResourceUtil.createFileHandle(fname, false);
			if (fh.exists() == false) {
				System.out.println("resource file_not_found : " + fname);
				return false;
			} else {
				// The buffer size is the file length, with a floor of 1 because a buffered stream
				// rejects a zero size, which an empty file would give.
				DataInputStream in = new DataInputStream(fh.read(Math.max(1, (int) fh.length())));
				try {
				byte[] bytes = null;
				int byteslen;

				// Each string has a one-byte unsigned length in front of it, so it holds at most
				// 255 UTF-8 bytes.
				byteslen = in.readUnsignedByte();
				if ((bytes == null) || (byteslen > bytes.length)) {
					bytes = new byte[byteslen];
				}
				in.read(bytes, 0, byteslen);
				objectCode = new String(bytes, 0, byteslen, "UTF-8");
				// Lowercased to match the lowercased file names that getResourcePath builds.
				objectCode = objectCode.toLowerCase();

				// The buffer from the code string is reused only when the name fits in it.
				// Otherwise a new one is allocated.
				byteslen = in.readUnsignedByte();
				if ((bytes == null) || (byteslen > bytes.length)) {
					bytes = new byte[byteslen];
				}
				in.read(bytes, 0, byteslen);
				objectName = new String(bytes, 0, byteslen, "UTF-8");

				// Both enums are stored as one-byte ordinals, so reordering eLayerKind or
				// eInstallType changes what existing .obj files decode to.
				installLayer = eLayerKind.values()[in.readByte()];
				installType = eInstallType.values()[in.readByte()];
				// A flag is true only for the byte value 1. Any other value reads as false.
				overDraw = (in.readByte() == 1);
				applyLight = (in.readByte() == 1);
				haveAnimation = (in.readByte() == 1);
				enableResetAnimation = (in.readByte() == 1);
				defaultAction = in.readShort();
				bubbleHAlign = in.readByte();
				bubbleVAlign = in.readByte();
				sizeW = in.readShort();
				sizeH = in.readShort();
				// Cell bytes follow only when both sizes are positive. For example, 3x2 reads 6
				// bytes, and 0x5 reads none and leaves cells as it was.
				if ((sizeW > 0) && (sizeH > 0)) {
					cells = new byte[sizeW * sizeH];
					for(int i = 0; i < cells.length; i++) {
						cells[i] = in.readByte();
					}
				}

				// Closing and then nulling the stream means the finally block closes it only when
				// an exception skipped this step.
				in.close();
				in = null;

				result = true;
				} finally {
					StreamUtils.closeQuietly(in);
				}
			}

		} catch (IOException e) {
			System.out.println("SceneObjecData.load() IOException " + objectCode);
			e.printStackTrace();
		}

		return result;
	}
	
	public boolean save() {
		try {			
			boolean result = true;
			FileHandle fh;
			String fname = getResourcePath(objectCode);

			fh = ResourceUtil.createFileHandle(fname);
			// Any existing file is deleted first, so the write starts from an empty file.
			if (fh.exists() == true) {
				fh.delete();
			}

			DataOutputStream out = new DataOutputStream(fh.write(false));
			try {
			byte[] bytes;
			
			bytes = objectCode.getBytes("UTF-8");
			// Only the low 8 bits of the length are written, matching the unsigned byte that load
			// reads.
			out.writeByte(bytes.length);
			out.write(bytes);

			bytes = objectName.getBytes("UTF-8");
			out.writeByte(bytes.length); 
			out.write(bytes);

			// Must stay in the same order as the reads in load, because the binary form has no
			// field names.
			out.writeByte(installLayer.ordinal());
			out.writeByte(installType.ordinal());
			if (overDraw == true) {
				out.writeByte(1);
			} else {
				out.writeByte(0);
			}

			if (applyLight == true) {
				out.writeByte(1);
			} else {
				out.writeByte(0);
			}

			if (haveAnimation == true) {
				out.writeByte(1);
			} else {
				out.writeByte(0);
			}

			if (enableResetAnimation == true) {
				out.writeByte(1);
			} else {
				out.writeByte(0);
			}

			out.writeShort(defaultAction);	// default action
			out.writeByte(bubbleHAlign);
			out.writeByte(bubbleVAlign);

			out.writeShort(sizeW);			// width
			out.writeShort(sizeH);			// height
			// The raw grid is written only under the same condition load uses to read it back,
			// sizeW*sizeH bytes.
			if ((sizeW > 0) && (sizeH > 0)) {
				out.write(cells);
			}
			out.close();
			return result;
			} finally {
				StreamUtils.closeQuietly(out);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only when an IOException was caught.
		return false;
	}

	public boolean loadXML() {
		boolean result = false;

		String fname = getXMLPath(objectCode);
		FileHandle fh = ResourceUtil.createFileHandle(fname);
		if ((fh == null) || (fh.exists() == false)) {
			return result;
		}

		Reader reader = fh.reader("UTF-8");
		XmlReader xml = new XmlReader();
		XmlReader.Element rootElement = xml.parse(reader);
		// Fields are filled only when the root element is SCENEOBJECT. With any other root they
		// keep their current values.
		if ((rootElement != null) && (rootElement.getName().compareTo("SCENEOBJECT") == 0)) {
			objectCode = XMLUtil.getProperty(rootElement, "code");
			objectName = XMLUtil.getProperty(rootElement, "name");
			installLayer = eLayerKind.getValue(XMLUtil.getProperty(rootElement, "layer"));
			installType = eInstallType.getValue(XMLUtil.getProperty(rootElement, "install"));
			overDraw = ParseUtil.toBoolean(XMLUtil.getProperty(rootElement, "overdraw"));
			applyLight = ParseUtil.toBoolean(XMLUtil.getProperty(rootElement, "applylight"));
			haveAnimation = ParseUtil.toBoolean(XMLUtil.getProperty(rootElement, "haveanimation"));
			enableResetAnimation = ParseUtil.toBoolean(XMLUtil.getProperty(rootElement, "resetanimation"));
			defaultAction = ParseUtil.toInt(XMLUtil.getProperty(rootElement, "defaultaction"));
			bubbleHAlign = ParseUtil.toInt(XMLUtil.getProperty(rootElement, "bubblehalign"));
			bubbleVAlign = ParseUtil.toInt(XMLUtil.getProperty(rootElement, "bubblevalign"));
			sizeW = ParseUtil.toInt(XMLUtil.getProperty(rootElement, "sizew"));
			sizeH = ParseUtil.toInt(XMLUtil.getProperty(rootElement, "sizeh"));
			if ((sizeW > 0) && (sizeH > 0)) {
				// The grid is rebuilt as zeros. If there is no CELLS child, every cell stays 0.
				cells = new byte[sizeW * sizeH];
				XmlReader.Element cellElement = rootElement.getChildByName("CELLS");
				if (cellElement != null) {
					for(int i = 0; i < cells.length; i++) {
						// Cell i comes from attribute "c" + i, for example c0 through c5 for a 3x2
						// grid.
						cells[i] = ParseUtil.toByte(XMLUtil.getProperty(cellElement, "c" + i));
					}
				}
			}
		}
		result = true;

		return result;
	}

	public boolean saveXML() {
		boolean result = false;

		String fname = getXMLPath(objectCode);
		FileHandle fh = ResourceUtil.createFileHandle(fname);
		if (fh == null) {
			return result;
		}
		
		Writer writer = fh.writer(false, "UTF-8");
		XmlWriter xml = new XmlWriter(writer);
		try {
			// Attributes are written in reverse field order. That is harmless because loadXML
			// looks each one up by name.
			xml.element("SCENEOBJECT")
			   .attribute("sizeh", sizeH)
			   .attribute("sizew", sizeW)
			   .attribute("bubblevalign", bubbleVAlign)
			   .attribute("bubblehalign", bubbleHAlign)
			   .attribute("defaultaction", defaultAction)
			   .attribute("resetanimation", enableResetAnimation)
			   .attribute("haveanimation", haveAnimation)
			   .attribute("applylight", applyLight)
			   .attribute("overdraw", overDraw)
			   .attribute("install", installType.toString())
			   .attribute("layer", installLayer.toString())
			   .attribute("name", objectName)
			   .attribute("code", objectCode);

			if ((sizeW > 0) && (sizeH > 0)) {
				// CELLS is nested inside SCENEOBJECT. The first pop closes CELLS and the second
				// closes the root.
				xml.element("CELLS");
				   if (cells != null) {
					   // Written from the last index down to 0. loadXML reads them by name, so the
					   // order does not matter.
					   for(int i = cells.length - 1; i >= 0; i--) {
						   xml.attribute("c" + i, cells[i]);
					   }
				   }
				xml.pop();
			}
			xml.pop();
			xml.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the writer even when writing failed.
			StreamUtils.closeQuietly(writer);
		}

		return result;
	}


	public static String getResourcePath(String code) {
		// Lowercasing the code means "Tree" and "tree" name the same file.
		return "objects/" + code.toLowerCase() + ".obj";
	}
	
	public static boolean existResource(String code) {
		String fname = getResourcePath(code);
		FileHandle fh = ResourceUtil.createFileHandle(fname);
		return ((fh != null) && (fh.exists() == true));
	}
	

	public static String getXMLPath(String code) {
		return "objects/" + code.toLowerCase() + ".xml";
	}

	public static boolean existXML(String code) {
		String fname = getXMLPath(code);
		FileHandle fh = ResourceUtil.createFileHandle(fname);
		return ((fh != null) && (fh.exists() == true));
	}

}
