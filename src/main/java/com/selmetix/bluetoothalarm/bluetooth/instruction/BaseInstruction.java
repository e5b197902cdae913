package com.selmetix.bluetoothalarm.bluetooth.instruction;

/**
 * 指令信息类
 */
public class BaseInstruction{
}
