package com.dorviria.xeengine.bean;

/**
 * 交给引擎的一只手(XEHand.setHandInfos)，Java层不读取其内容
 */
public class XEHandInfo {
}
