/*
 * Decodes a GIF resource into fully composited frames held in a linked list of GifFrame nodes.
 * setGifData must be called first and clears old results; Decode then walks the blocks, draws each
 * image onto one shared canvas according to the graphic control extension, and snapshots the
 * canvas as a Bitmap per frame. Afterwards getImage, getNextImage and getFrame read frames, with
 * m_currentFrame as the cursor for sequential playback.
 */
package com.obdario.chat.view.gif;

import android.graphics.Bitmap;

import com.obdario.control.init.AppSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * GIF 解码：把资源中的 GIF 解成一串帧（GifFrame 链表），每帧是整幅画面合成后的位图。
 * setGifData 给出数据，Decode 解码，之后按序号或逐帧取图。
 */
public class GifOpenHelper {

	/** 为 true 时只解第一帧（做静态封面用） */
	public boolean m_decodeFrishImage = false;

	/**
	 * The whole file; m_pos is the read cursor that every read helper advances.
	 */
	private byte[] m_data = null;
	private int m_pos = 0;

	private int m_width, m_height;
	/**
	 * Null when the header has no global color table.
	 */
	private int[] m_globalColors = null;

	private GifFrame m_firstFrame = null;
	private GifFrame m_lastFrame = null;
	/**
	 * Cursor used by getImage and getNextImage.
	 */
	private GifFrame m_currentFrame = null;
	private int m_frameCount = 0;

	/** 读入 GIF 资源的全部字节，清掉上一次的解码结果 */
	public void setGifData(int resId) {
		try {
			InputStream in = AppSetting.ThisApplication.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Java read returns -1 at end of stream, which stops the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			m_data = out.toByteArray();
		} catch (Exception e) {
			// Any failure leaves no data, so Decode then produces no frames.
			m_data = null;
		}
		m_firstFrame = m_lastFrame = m_currentFrame = null;
		m_frameCount = 0;
	}

	/** 解码已读入的数据；数据不是 GIF 时不产生任何帧 */
	public void Decode() {
		// The 6-byte header plus 7-byte logical screen descriptor need 13 bytes; only the "GIF"
		// letters are checked, not the version.
		if (m_data == null || m_data.length < 13 || m_data[0] != 'G' || m_data[1] != 'I' || m_data[2] != 'F') {
			return;
		}
		m_pos = 6;
		m_width = readShort();
		m_height = readShort();
		int packed = read();
		m_pos += 2; // 背景色序号、宽高比
		// Bit 7 flags a global table of 2 << (low 3 bits) entries, e.g. 7 gives 256 and 0 gives 2.
		m_globalColors = (packed & 0x80) != 0 ? readColors(2 << (packed & 7)) : null;

		// One canvas, transparent at start, on which all frames are composited.
		int[] canvas = new int[m_width * m_height];
		// Graphic control values apply only to the next image and are reset after it.
		int delay = 0, dispose = 0, transIndex = -1;
		while (m_pos < m_data.length) {
			int block = read();
			if (block == 0x21) {
				int label = read();
				if (label == 0xF9) {
					read(); // 块长度 4
					int flags = read();
					dispose = (flags >> 2) & 7;
					// Delay is stored in hundredths of a second, e.g. 5 becomes 50 ms.
					delay = readShort() * 10;
					int index = read();
					transIndex = (flags & 1) != 0 ? index : -1;
					read(); // 块结束
				} else {
					// Other extensions are skipped by consuming their sub-blocks.
					readBlocks();
				}
			} else if (block == 0x2C) {
				// Disposal 3 needs a copy of the canvas as it was before this frame.
				int[] before = dispose == 3 ? canvas.clone() : null;
				int left = readShort(), top = readShort(), w = readShort(), h = readShort();
				int flags = read();
				// A local table replaces the global one for this image only.
				int[] colors = (flags & 0x80) != 0 ? readColors(2 << (flags & 7)) : m_globalColors;
				// The first byte read is the LZW minimum code size, then the data sub-blocks
				// follow.
				byte[] pixels = decodeLzw(read(), readBlocks(), w * h);
				boolean interlace = (flags & 0x40) != 0;
				for (int i = 0; i < h; i++) {
					int y = top + (interlace ? interlaceRow(i, h) : i);
					for (int x = 0; x < w && y < m_height; x++) {
						int index = pixels[i * w + x] & 0xff;
						// The transparent index, pixels right of the screen and indices outside
						// the table leave the canvas pixel unchanged.
						if (index != transIndex && left + x < m_width && colors != null && index < colors.length) {
							canvas[y * m_width + left + x] = colors[index];
						}
					}
				}
				// The bitmap is a copy, so later canvas changes do not alter stored frames; a
				// delay of 0 becomes 100 ms.
				addFrame(Bitmap.createBitmap(canvas, m_width, m_height, Bitmap.Config.ARGB_8888), delay > 0 ? delay : 100);
				if (m_decodeFrishImage) {
					break;
				}
				// 按本帧的处置方式为下一帧准备画布：2 清成透明，3 恢复到本帧之前
				if (dispose == 2) {
					// Disposal 2 clears only this frame's rectangle, clipped to the screen.
					for (int y = top; y < top + h && y < m_height; y++) {
						for (int x = left; x < left + w && x < m_width; x++) {
							canvas[y * m_width + x] = 0;
						}
					}
				} else if (before != null) {
					canvas = before;
				}
				delay = 0;
				dispose = 0;
				transIndex = -1;
			} else {
				// The 0x3B trailer, or any unknown byte, ends decoding.
				break; // 0x3B 结尾或数据损坏
			}
		}
		// Leaves the cursor on the first frame, or null when nothing was decoded.
		m_currentFrame = m_firstFrame;
	}

	/** 第一帧的图像，同时把当前帧设回第一帧 */
	public Bitmap getImage() {
		m_currentFrame = m_firstFrame;
		return m_firstFrame == null ? null : m_firstFrame.image;
	}

	/** 下一帧的图像，最后一帧之后回到第一帧 */
	public Bitmap getNextImage() {
		if (m_currentFrame == null) {
			return null;
		}
		// Wraps around: with three frames, after getImage the calls return frames 2, 3, then 1.
		m_currentFrame = m_currentFrame.nextFrame != null ? m_currentFrame.nextFrame : m_firstFrame;
		return m_currentFrame.image;
	}

	/** 第 n 帧的停留毫秒数，没有该帧时为 0 */
	public int getDelay(int n) {
		GifFrame frame = getFrame(n);
		return frame == null ? 0 : frame.delay;
	}

	public int getFrameCount() {
		return m_frameCount;
	}

	/**
	 * Walks the list from the start; n past the end gives null and a negative n gives the first
	 * frame.
	 */
	public GifFrame getFrame(int n) {
		GifFrame frame = m_firstFrame;
		for (int i = 0; i < n && frame != null; i++) {
			frame = frame.nextFrame;
		}
		return frame;
	}

	/**
	 * Appends at the tail in constant time through m_lastFrame.
	 */
	private void addFrame(Bitmap image, int delay) {
		GifFrame frame = new GifFrame(image, delay);
		if (m_firstFrame == null) {
			m_firstFrame = frame;
		} else {
			m_lastFrame.nextFrame = frame;
		}
		m_lastFrame = frame;
		m_frameCount++;
	}

	/** 隔行存储时，第 i 个解出的行在图中的行号（四遍：0/8、4/8、2/4、1/2） */
	private static int interlaceRow(int i, int h) {
		int[] start = {0, 4, 2, 1};
		int[] step = {8, 8, 4, 2};
		for (int pass = 0; pass < 4; pass++) {
			int rows = (h - start[pass] + step[pass] - 1) / step[pass];
			if (i < rows) {
				return start[pass] + i * step[pass];
			}
			i -= rows;
		}
		return h;
	}

	/** LZW 解码，得到 count 个颜色序号 */
	private static byte[] decodeLzw(int minCodeSize, byte[] data, int count) {
		byte[] pixels = new byte[count];
		// 4096 entries is the 12-bit code limit.
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		// Clear is 1 << minCodeSize, end is clear + 1, and new entries start at clear + 2, e.g.
		// minimum 2 gives 4, 5, 6 and 3-bit codes.
		int clear = 1 << minCodeSize;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, next = clear + 2;
		int old = -1, bits = 0, datum = 0, out = 0;
		byte first = 0;
		for (int i = 0; i < data.length && out < count; i++) {
			// Codes are packed least significant bit first across bytes.
			datum |= (data[i] & 0xff) << bits;
			bits += 8;
			while (bits >= codeSize && out < count) {
				int code = datum & mask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == clear) {
					codeSize = minCodeSize + 1;
					mask = (1 << codeSize) - 1;
					next = clear + 2;
					old = -1;
					continue;
				}
				if (code == clear + 1) {
					return pixels;
				}
				// The first code after a clear is a root code and is output directly.
				if (old == -1) {
					first = suffix[code];
					pixels[out++] = first;
					old = code;
					continue;
				}
				int in = code, sp = 0;
				// A code not yet in the table is the previous string plus its own first byte.
				if (code >= next) {
					stack[sp++] = first;
					code = old;
				}
				// Follows the prefix chain, pushing suffixes in reverse order.
				while (code >= clear) {
					stack[sp++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code];
				stack[sp++] = first;
				if (next < 4096) {
					prefix[next] = (short) old;
					suffix[next] = first;
					next++;
					// Widens codes when next reaches a power of two, e.g. next 8 with 3-bit codes
					// moves to 4 bits, up to 12.
					if ((next & mask) == 0 && next < 4096) {
						codeSize++;
						mask = (1 << codeSize) - 1;
					}
				}
				old = in;
				// out < count stops output that would overrun the pixel array.
				while (sp > 0 && out < count) {
					pixels[out++] = stack[--sp];
				}
			}
		}
		// If the data runs out early the remaining pixels stay index 0.
		return pixels;
	}

	private int read() {
		// Reading past the end returns 0 instead of throwing, which the block loop then treats as
		// an end.
		return m_pos < m_data.length ? m_data[m_pos++] & 0xff : 0;
	}

	private int readShort() {
		// GIF integers are little-endian.
		return read() | (read() << 8);
	}

	private int[] readColors(int n) {
		int[] colors = new int[n];
		for (int i = 0; i < n; i++) {
			// Each RGB triplet becomes an opaque ARGB colour.
			colors[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return colors;
	}

	/** 读出一串数据子块并拼在一起，到长度为 0 的子块为止 */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		// Stops at the zero-length terminator or when a sub-block would run past the data.
		while ((size = read()) > 0 && m_pos + size <= m_data.length) {
			out.write(m_data, m_pos, size);
			m_pos += size;
		}
		return out.toByteArray();
	}
}
