/*
 * Loads level tables from packed resources and manages tile images by reference. loadHeader reads
 * the fixed tables once: group sizes, 1351 cell records and 37 bounds records. loadSection reads a
 * section's rows, frames and layer bitmaps on first use, then activates layer 0 by batch-loading
 * the tiles its bitmap marks. unloadLayer releases tiles that no active layer of any loaded
 * section still marks, and frees the section once none of its layers stays active. Cell indexes
 * below 1351 are tiles, and higher ones address the bounds table.
 */
import java.io.DataInputStream;

public final class LevelData {
	/**
	 * Tile counts per resource group, which tileResourceId walks to find a tile's group.
	 */
	private static short[] groupSizes;

	/**
	 * Holds 805 shared tile slots addressed through cellIndex, so several cells can share one
	 * PackedImage.
	 */
	private static PackedImage[] cellObjects;

	/**
	 * Per-cell flag value; adding 24 to it selects the bit in PackedImage.packedSize that marks
	 * the tile as loaded for this cell.
	 */
	private static byte[] cellFlags;

	private static byte[] cellLevels;

	private static short[] cellIndex;

	static int[] boundsColor;

	private static short[] boundsWidth;

	private static short[] boundsHeight;

	private static byte[] boundsType;

	/**
	 * Null until loadHeader runs, which makes it the run-once guard. Per section, it is true once
	 * the section stream has been opened.
	 */
	private static boolean[] sectionLoaded;

	private static short[] sectionCount;

	static byte[][] rowCellCounts;

	/**
	 * Per section and row: the cell ids, alongside sectionCellOffsets holding two shorts packed
	 * into one int.
	 */
	static short[][][] sectionCells;

	static int[][][] sectionCellOffsets;

	private static short[] sectionFrames;

	private static short[][] frameTiles;

	static short[][][] frameRows;

	/**
	 * Per section and frame: tile delays, stored as the read value times 10.
	 */
	static int[][][] frameTileDelays;

	private static byte[] sectionLayers;

	private static boolean[][] layerActive;

	/**
	 * Per section and layer: bitmaps over cell indexes, whose first two bytes hold the bit count.
	 */
	private static byte[][][] layerMasks;

	/**
	 * Records are read in a fixed order: 27 shorts, then 1351 records of 4 bytes (short index,
	 * byte flag, byte level), then 37 records of 9 bytes. Any exception is swallowed.
	 */
	public static void loadHeader() {
		if (sectionLoaded != null) {
			return;
		}

		try {
			DataInputStream in = ResourceLoader.openStream(50332489);
			ResourceLoader.releaseResource(50332489);

			LevelData.groupSizes = new short[27];
			int i = 0;
			while (i < LevelData.groupSizes.length) {
				LevelData.groupSizes[i] = in.readShort();
				++i;
			}

			LevelData.cellObjects = new PackedImage[805];
			LevelData.cellIndex = new short[1351];
			LevelData.cellFlags = new byte[1351];
			LevelData.cellLevels = new byte[1351];
			i = 0;
			while (i < LevelData.cellIndex.length) {
				LevelData.cellIndex[i] = in.readShort();
				LevelData.cellFlags[i] = in.readByte();
				LevelData.cellLevels[i] = in.readByte();
				++i;
			}

			LevelData.boundsColor = new int[37];
			LevelData.boundsWidth = new short[LevelData.boundsColor.length];
			LevelData.boundsHeight = new short[LevelData.boundsColor.length];
			LevelData.boundsType = new byte[LevelData.boundsColor.length];
			i = 0;
			while (i < LevelData.boundsColor.length) {
				LevelData.boundsColor[i] = in.readInt();
				LevelData.boundsWidth[i] = in.readShort();
				LevelData.boundsHeight[i] = in.readShort();
				LevelData.boundsType[i] = in.readByte();
				++i;
			}

			LevelData.sectionLoaded = new boolean[42];
			LevelData.sectionCount = new short[LevelData.sectionLoaded.length];
			LevelData.rowCellCounts = new byte[LevelData.sectionLoaded.length][];
			LevelData.sectionCells = new short[LevelData.sectionLoaded.length][][];
			LevelData.sectionCellOffsets = new int[LevelData.sectionLoaded.length][][];
			LevelData.sectionFrames = new short[LevelData.sectionLoaded.length];
			LevelData.frameTiles = new short[LevelData.sectionLoaded.length][];
			LevelData.frameRows = new short[LevelData.sectionLoaded.length][][];
			LevelData.frameTileDelays = new int[LevelData.sectionLoaded.length][][];
			LevelData.sectionLayers = new byte[LevelData.sectionLoaded.length];
			LevelData.layerActive = new boolean[LevelData.sectionLoaded.length][];
			LevelData.layerMasks = new byte[LevelData.sectionLoaded.length][][];
			in.close();
		} catch (Exception t) {

		}
	}

	public static void loadSection(int section, int level) {
		// 首次使用时读取分段数据，之后登记并加载第 0 层引用的图块。
		if (section >= 0) {
			try {
				if (!LevelData.sectionLoaded[section]) {
					LevelData.sectionLoaded[section] = true;

					// Section streams follow the header resource consecutively, so section s opens
					// header id + 1 + s.
					DataInputStream in = ResourceLoader.openStream(section + 50332490);
					ResourceLoader.releaseResource(section + 50332490);
					short rows = in.readShort();
					LevelData.sectionCount[section] = rows;
					LevelData.rowCellCounts[section] = new byte[rows];
					LevelData.sectionCells[section] = new short[rows][];
					LevelData.sectionCellOffsets[section] = new int[rows][];

					for (int row = 0; row < rows; ++row) {
						byte cells = in.readByte();

						LevelData.rowCellCounts[section][row] = cells;
						LevelData.sectionCells[section][row] = new short[cells];
						LevelData.sectionCellOffsets[section][row] = new int[cells];

						for (int cell = 0; cell < cells; ++cell) {
							LevelData.sectionCells[section][row][cell] = in
									.readShort();
							// The high short is shifted up and the low one masked, so 3 and -1
							// pack to 0x0003FFFF.
							LevelData.sectionCellOffsets[section][row][cell] = in
									.readShort() << 16
									| in.readShort() & 0xFFFF;
						}
					}

					short frames = in.readShort();
					LevelData.sectionFrames[section] = frames;
					LevelData.frameTiles[section] = new short[frames];
					LevelData.frameRows[section] = new short[frames][];
					LevelData.frameTileDelays[section] = new int[frames][];

					for (int frame = 0; frame < frames; ++frame) {
						byte tiles = in.readByte();

						LevelData.frameTiles[section][frame] = (short) tiles;
						LevelData.frameRows[section][frame] = new short[tiles];
						LevelData.frameTileDelays[section][frame] = new int[tiles];

						for (int entry = 0; entry < tiles; ++entry) {
							LevelData.frameRows[section][frame][entry] = in
									.readShort();
							// A stored delay of 5 becomes 50.
							LevelData.frameTileDelays[section][frame][entry] = 10 * in
									.readShort();
						}
					}

					byte layers = in.readByte();
					LevelData.sectionLayers[section] = layers;

					LevelData.layerActive[section] = new boolean[layers];
					LevelData.layerMasks[section] = new byte[layers][];

					for (int layer = 0; layer < layers; ++layer) {
						// 位图前两字节为总位数，随后读入已置位数与位数据。
						int bitCount = in.readUnsignedShort();
						byte[] mask = new byte[bitCount + 4];
						DataUtil.writeShort(mask, 0, (short) bitCount);
						in.readFully(mask, 2, 2 + (bitCount + 7) / 8);
						LevelData.layerMasks[section][layer] = mask;
					}

					in.close();
				}
			} catch (Exception t) {

			}
		}

		if (section < 0) {
			return;
		}

		// Only layer 0 is activated here. Pass 0 collects tiles that lack images into a bitmap and
		// preloads them as one batch; pass 1 loads each tile and then releases the batch.
		if (!LevelData.layerActive[section][0]) {
			LevelData.layerActive[section][0] = true;

			// 待加载图块的位图，头部为总位数与已置位数。
			byte[] pending = new byte[105];
			DataUtil.writeShort(pending, 0, (short) 805);

			int[] keys = null;
			for (int pass = 0; pass < 2; ++pass) {
				for (int cell = 0; cell < 1351; ++cell) {
					if (BitArray.isBitSet(LevelData.layerMasks[section][0], cell)) {
						short tileIndex = LevelData.cellIndex[cell];
						PackedImage tile = getTile(cell, true);
						byte cellFlag = LevelData.cellFlags[cell];

						// A tile that already carries the bit for this cell's flag is skipped.
						if ((tile.packedSize & 1 << cellFlag + 24) == 0) {
							if (pass == 0) {
								if (tile.image == null) {
									int added = 0;
									// For tileIndex 13 the bit sits in byte 4 + 1 = 5 at position
									// 5.
									int byteIndex = 4 + tileIndex / 8;
									if (!BitArray.isBitSet(pending, tileIndex)) {
										pending[byteIndex] = (byte) (pending[byteIndex] | 1 << tileIndex % 8);
										added = 1;
									}
									DataUtil.writeShort(pending, 2,
											(short) (BitArray.countBits(pending) + added));
								} else {
									// A tile whose image already exists gets loadFrom with no data
									// for this flag.
									tile.loadFrom(null, cellFlag);
								}
							} else {
								tile.loadFrom(ResourceLoader
										.load(tileResourceId(tileIndex)), cellFlag);
							}
						}
					}
				}

				if (pass == 0) {
					// Turns the bitmap into resource ids in ascending tile order for one preload
					// call.
					keys = new int[BitArray.countBits(pending)];
					int count = 0;
					for (int i = 0; i < 805; ++i) {
						if (BitArray.isBitSet(pending, i)) {
							keys[count++] = tileResourceId(i);
						}
					}
					ResourceLoader.preload(keys);
				} else {
					ResourceLoader.unload(keys);
				}
			}
		}
	}

	/**
	 * Deactivates a layer and releases tiles that no active layer of any loaded section still
	 * marks. Frees the section once none of its layers stays active.
	 */
	public static void unloadLayer(int section, int layer) {
		if (!LevelData.sectionLoaded[section])
			return;

		if (!LevelData.layerActive[section][layer]) {
			return;
		}
		LevelData.layerActive[section][layer] = false;

		for (int cell = 0; cell < 1351; ++cell) {
			PackedImage tile;
			if ((tile = getTile(cell, false)) == null) {
				continue;
			}
			// 仍被其他已激活层引用的图块保留。
			boolean used = false;

			// Scans every loaded section's active layers; the layer just cleared no longer counts.
			for (int other = 0; !used && other < 42; ++other) {
				if (!LevelData.sectionLoaded[other]) {
					continue;
				}
				for (int otherLayer = 0; otherLayer < LevelData.sectionLayers[other]; ++otherLayer) {
					if (LevelData.layerActive[other][otherLayer]
							&& BitArray.isBitSet(
									LevelData.layerMasks[other][otherLayer],
									cell)) {
						used = true;
						break;
					}
				}
			}

			if (used) {
				continue;
			}

			byte cellFlag = LevelData.cellFlags[cell];
			// Clears this flag's bit; the image and the shared slot are dropped only when isLoaded
			// returns false.
			tile.packedSize &= ~(1 << cellFlag + 24);
			if (!tile.isLoaded()) {
				tile.image = null;
			}
			if (!tile.isLoaded()) {
				setCell(cell, null);
			}
		}

		boolean anyActive = false;
		for (int i = 0; i < LevelData.sectionLayers[section]; ++i) {
			if (LevelData.layerActive[section][i]) {
				anyActive = true;
				break;
			}
		}
		if (!anyActive) {
			unloadSection(section);
		}
	}

	/**
	 * Empties every tile slot and frees all section data. The header tables stay, so sections can
	 * be loaded again.
	 */
	public static void unloadAll() {
		int i = 0;

		while (i < 1351) {
			setCell(i, null);
			i++;
		}

		i = 0;
		while (i < 42) {
			unloadSection(i);
			i++;
		}
	}

	/**
	 * Tiles return their level; bounds entries return their type from index - 1351.
	 */
	public static int getCellValue(int index) {
		return isTileCell(index) ? LevelData.cellLevels[index]
				: LevelData.boundsType[index - 1351];
	}

	/**
	 * Packs width into the high 16 bits: a 24 by 16 tile gives 0x00180010.
	 */
	static int getCellSize(int index) {
		int width;
		int height;
		if (isTileCell(index)) {
			PackedImage tile = getTile(index, false);
			// 标志位 4 表示宽高互换。
			if ((LevelData.cellFlags[index] & 4) == 0) {
				width = tile.getWidth();
				height = tile.getHeight();
			} else {
				width = tile.getHeight();
				height = tile.getWidth();
			}
		} else {
			int bound = index - 1351;
			width = LevelData.boundsWidth[bound];
			height = LevelData.boundsHeight[bound];
		}
		return width << 16 | height;
	}

	static boolean isTileCell(int index) {
		return index < 1351;
	}

	/**
	 * A bounds entry whose colour is -1.
	 */
	static boolean isSentinelBound(int index) {
		return index >= 1351 && LevelData.boundsColor[index - 1351] == -1;
	}

	/**
	 * Resetting sectionLoaded lets a later loadSection read the stream again.
	 */
	private static void unloadSection(int section) {
		if (LevelData.sectionLoaded[section]) {
			LevelData.sectionLoaded[section] = false;
			LevelData.rowCellCounts[section] = null;
			LevelData.sectionCells[section] = null;
			LevelData.sectionCellOffsets[section] = null;

			LevelData.frameTiles[section] = null;
			LevelData.frameRows[section] = null;
			LevelData.frameTileDelays[section] = null;

			LevelData.layerActive[section] = null;
			LevelData.layerMasks[section] = null;
		}
	}

	private static void setCell(int i, PackedImage cell) {
		LevelData.cellObjects[LevelData.cellIndex[i]] = cell;
	}

	/**
	 * With create false the result can be null.
	 */
	static PackedImage getTile(int i, boolean create) {
		PackedImage cell = LevelData.cellObjects[LevelData.cellIndex[i]];

		if (create && cell == null) {
			setCell(i, cell = new PackedImage());
		}

		return cell;
	}

	static byte getCellFlags(int index) {
		return LevelData.cellFlags[index];
	}

	/**
	 * Subtracts group sizes until the rest fits, then adds the full index. For example, with sizes
	 * 30 and 40, index 45 passes group 0 and lands in group 1, giving base + 65536 + 45.
	 */
	private static int tileResourceId(int index) {
		int group = 0;

		for (int rest = index; rest >= LevelData.groupSizes[group]; rest -= LevelData.groupSizes[group], group++) {
		}

		return 571016052 + (group << 16) + index;
	}
}
