/*
 * Holds a mask's folder and its layers in order. getItemList returns the live list, so anything
 * added through it or addItem is seen by every holder of the model.
 */
package com.dorviria.mcamera.mask;

import java.util.ArrayList;
import java.util.List;

/**
 * A pet mask read from its folder: the folder and its layers, each a layer type ("3d" for the
 * engine's model, others are pictures) and the sub-folder holding it.
 */
public class MaskModel {

    /**
     * The only layer type treated specially: StickerAdjustFilter loads it into the 3D engine and
     * skips it when it looks for sticker pictures.
     */
    public static final String LAYER_3D = "3d";

    private final String dirPath;
    private final List<Item> itemList = new ArrayList<Item>();

    public MaskModel(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getDirPath() {
        return dirPath;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    public void addItem(String layerType, String folder) {
        itemList.add(new Item(layerType, folder));
    }

    public static class Item {
        private final String layerType;
        private final String folder;

        public Item(String layerType, String folder) {
            this.layerType = layerType;
            this.folder = folder;
        }

        public String getLayerType() {
            return layerType;
        }

        public String getFolder() {
            return folder;
        }
    }
}
