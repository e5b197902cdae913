/*
 * Builds outgoing device frames and splits received ones into fields. The two-argument constructor
 * stores a command code and content, then calls build(), which lays out start byte, device byte,
 * length, code, content and checksum in buffer. The byte-array constructor goes the other way,
 * keeping the raw bytes and copying out header fields and content.
 */
package com.selmetix.bluetoothalarm.bluetooth.instruction;

import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.COMMAND_DEVICE;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.COMMAND_START;

/**
 * 指令信息类
 */
public class InstructionEntity extends BaseInstruction {

    /**开始命令*/
    private byte startCommand;

    /**设备串口*/
    private byte deviceCommand;

    /**命令长度*/
    private byte commandLength;

    /**命令码*/
    private byte commandCode;

    /**命令内容*/
    private byte[] commandContent;

    /**校验命令*/
    private byte checkCommand;

    /**结束命令*/
    private byte endCommand;

    /*接收到的数据*/
    private byte[] buffer;
    public InstructionEntity(){}
    public InstructionEntity(byte[] value){
        this.buffer=value;
        // Null or fewer than five bytes cannot hold a header plus checksum, so only an empty
        // content array is set and the header fields stay zero.
        if(value==null || value.length<5){
            commandContent=new byte[0];
            return;
        }
        startCommand=value[0];
        deviceCommand=value[1];
        int data=value[2];
        commandLength=(byte)data;
        // Java bytes are signed, so adding 256 reads the length unsigned; for example byte 0x90
        // (-112) becomes 144.
        if(data<0){
            data+=128;
            data+=128;
        }
        commandCode=value[3];
        int realCmdContentLength = data-2;//cmd内容的长度
        // The real buffer size wins over the declared length: content is whatever lies between the
        // four header bytes and the last byte, so a nine-byte buffer always yields four content
        // bytes.
        if((realCmdContentLength+5) != value.length){
            realCmdContentLength = value.length  -5 ;
        }
        commandContent=new byte[realCmdContentLength];
        System.arraycopy(value, 4, commandContent, 0,realCmdContentLength);
    }

    /**
     * 通过指令号和命令内容创建指令对象
     * @param commandCode
     * @param commandContent
     */
    public InstructionEntity(byte commandCode,byte[] commandContent){
        this();
        this.setCommandContent(commandContent);
        this.setCommandCode(commandCode);
        this.build();
    }

    /**
     * commandContent must be set (non-null) before this runs; the length byte is 2 plus the
     * content length, and buffer is replaced on each call.
     */
    public InstructionEntity build(){
        int total=0;
        //赋值起始命令和设备号
        byte[] cmdContent=this.commandContent;
        int cmdLen=cmdContent.length;

        buffer=new byte[5+cmdLen];
        buffer[0]=COMMAND_START;
        buffer[1]=COMMAND_DEVICE;
        buffer[2]=(byte) (2+cmdLen);
        buffer[3]=commandCode;
        System.arraycopy(cmdContent, 0,buffer, 4, cmdLen);
        // The checksum is the low 8 bits of the signed sum of code and content only; code 0x33
        // with no content gives 0x33, so the frame is 7F A6 02 33 33.
        total+=commandCode;
        for(int i=0;i<cmdLen;i++){
            total+=cmdContent[i];
        }
        setCheckCommand((byte)(total));
        buffer[4+cmdLen]=checkCommand;
        return this;
    }



    public byte getStartCommand() {
        return startCommand;
    }

    public void setStartCommand(byte startCommand) {
        this.startCommand = startCommand;
    }

    public byte getCommandLength() {
        return commandLength;
    }

    public void setCommandLength(byte commandLength) {
        this.commandLength = commandLength;
    }


    public byte[] getCommandContent() {
        return commandContent;
    }

    public void setCommandContent(byte[] commandContent) {
        this.commandContent = commandContent;
    }

    public byte getCheckCommand() {
        return checkCommand;
    }

    public void setCheckCommand(byte checkCommand) {
        this.checkCommand = checkCommand;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(byte commandCode) {
        this.commandCode = commandCode;
    }

    public byte getEndCommand() {
        return endCommand;
    }

    public void setEndCommand(byte endCommand) {
        this.endCommand = endCommand;
    }
}
