/*
 * Two standalone checksum helpers over byte arrays.
 */
package com.selmetix.bluetoothalarm.bluetooth.instruction;

/**
 * 指令工具类
 */
public class InstructionUtil {
    /**
     * 求和校验：返回前length个字节累加和的补码（取低8位）
     */
    public static byte getCommandSum(byte[] value,int length){
        int total=0;
        for(int i=0;i<length;i++){
            total+=value[i];
        }
        // Negating the sum gives a byte that brings the total to zero mod 256; bytes 0x01 and 0x02
        // sum to 3, giving 0xFD.
        return (byte)((0-total)&0XFF);
    }

    /**
     * CRC (循环冗余校验码 CRC)
     * 是采用二进制算术运算，即XOR （异或）运算
     * 先预置 0XFFFF，结果高低字节互换后返回
     */
    public static int getCRC(byte[] bytes){
        int value=0xFFFF;
        for(int i=0;i<bytes.length;i++){
            value^=(bytes[i]&0xFF);
            for(int j=0;j<8;j++ ){
                if((value&0x01)!=0){
                    value=(value>>1)^0XA001;
                }else {
                    value=value>>1;
                }
            }
        }
        // The finished CRC has its two bytes swapped before returning, so 0x1234 comes back as
        // 0x3412.
        int value_lo = (value&0x00FF) << 8;
        int value_hi = (value&0xFF00) >> 8;
        value = value_lo | value_hi;
        return value;
    }
}
