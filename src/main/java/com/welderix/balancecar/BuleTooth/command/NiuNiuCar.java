/*
 * Lazily builds and caches byte arrays used as commands, reached through the single instance from
 * getNiuNiuCar(). Parameterless getters create their array on first call and then keep returning
 * that same array, so changing its contents alters every later result. Most of those arrays are
 * empty; jiesuo() and ReadCurrent() return six-byte frames. The four setters instead build a fresh
 * two-byte array on each call: the value followed by a checksum byte made from a per-command
 * constant plus the value.
 */
package com.welderix.balancecar.BuleTooth.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NiuNiuCar {

    private static NiuNiuCar instance;

    private NiuNiuCar() {
    }

    /**
     * The private constructor makes this method the only way to obtain an instance, which is
     * created on first call.
     */
    public static NiuNiuCar getNiuNiuCar() {
        if (instance == null) {
            instance = new NiuNiuCar();
        }
        return instance;
    }

    // 发送速度命令
    private byte[] speed;

    /**
     * Returns an empty array; as with the other empty getters, one array is created once and
     * shared by all callers.
     */
    public byte[] Speed() {
        if (speed == null) {
            speed = new byte[] {};
        }
        return speed;
    }

    // 发送锁定命令
    private byte[] suoding;

    public byte[] suoding() {
        if (suoding == null) {
            suoding = new byte[] {};
        }
        return suoding;
    }

    // 发送解锁命令
    private byte[] jiesuo;

    /**
     * Six-byte frame beginning 0x55 0xaa whose last byte equals the sum of the three before it:
     * 0x03 + 0x58 + 0x00 = 0x5b.
     */
    public byte[] jiesuo() {
        if (jiesuo == null) {
            jiesuo = new byte[] { (byte) 0x55, (byte) 0xaa, (byte) 0x03,
                    (byte) 0x58, (byte) 0x00, (byte) 0x5b };
        }
        return jiesuo;
    }

    private byte[] getsuoding;

    public byte[] getSuoding() {
        if (getsuoding == null) {
            getsuoding = new byte[] {};
        }
        return getsuoding;
    }

    private byte[] Battery;

    public byte[] getBattery() {
        if (Battery == null) {
            Battery = new byte[] {};
        }
        return Battery;
    }

    private byte[] getXiansu;

    public byte[] getXiansu() {
        if (getXiansu == null) {
            getXiansu = new byte[] {};
        }
        return getXiansu;
    }

    /**
     * Returns {value, 0x69 + value}; for example, value 0x10 gives {0x10, 0x79}. setDongli,
     * setNiuNiudadeng and setLingmindu follow the same pattern with 0x63, 0x67 and 0x65.
     */
    public byte[] setXiansu(byte value) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // The empty write adds no bytes; the try exists only because OutputStream.write(byte[])
        // declares IOException, which an in-memory stream does not throw.
        try {
            bo.write(new byte[] {});
            bo.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The sum is computed as an int and cast back, so it wraps modulo 256: value (byte)0x97,
        // which is -105, gives 105 - 105 = 0x00.
        byte jiaoyan = (byte) (0x69 + value);
        bo.write(jiaoyan);
        return bo.toByteArray();
    }

    private byte[] getDongli;

    public byte[] getDongli() {
        if (getDongli == null) {
            getDongli = new byte[] {};
        }
        return getDongli;
    }

    public byte[] setDongli(byte value) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            bo.write(new byte[] {});
            bo.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same checksum scheme, here with constant 0x63; the result is always two bytes.
        byte jiaoyan = (byte) (0x63 + value);
        bo.write(jiaoyan);
        return bo.toByteArray();
    }

    private byte[] dadeng;

    public byte[] setNiuNiudadeng(byte value) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            bo.write(new byte[] {});
            bo.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte jiaoyan = (byte) (0x67 + value);
        bo.write(jiaoyan);
        return bo.toByteArray();
    }

    public byte[] getNiuNiudadeng() {
        if (dadeng == null) {
            dadeng = new byte[] {};
        }
        return dadeng;
    }

    private byte[] getLingmindu;

    public byte[] getLingmindu() {
        if (getLingmindu == null) {
            getLingmindu = new byte[] {};
        }
        return getLingmindu;
    }

    public byte[] setLingmindu(byte value) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            bo.write(new byte[] {});
            bo.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte jiaoyan = (byte) (0x65 + value);
        bo.write(jiaoyan);
        return bo.toByteArray();
    }

    // 发送基准平衡设置命令
    private byte[] setPingheng;

    public byte[] setPingheng() {
        if (setPingheng == null) {
            setPingheng = new byte[] {};
        }
        return setPingheng;
    }

    private byte[] getPingheng;

    // 发送读取电流命令
    private byte[] readcurrent;

    /**
     * Same frame layout as jiesuo() with 0x69 in the fourth byte: 0x03 + 0x69 + 0x00 = 0x6c.
     */
    public byte[] ReadCurrent() {
        if (readcurrent == null) {
            readcurrent = new byte[] { (byte) 0x55, (byte) 0xaa, (byte) 0x03,
                    (byte) 0x69, (byte) 0x00, (byte) 0x6c };
        }
        return readcurrent;
    }

    // 发送读取总计命令
    private byte[] readzongji;

    public byte[] ReadTotal() {
        if (readzongji == null) {
            readzongji = new byte[] {};
        }
        return readzongji;
    }

    // 查询是否上传数据
    private byte[] shifoushangchuan;

    public byte[] uploadData() {
        if (shifoushangchuan == null) {
            shifoushangchuan = new byte[] {};
        }
        return shifoushangchuan;
    }

    // 查询是否上传数据
    private byte[] shifoushangchuan2;

    /**
     * Like uploadData(), returns a cached empty array, but its own array, separate from the one
     * uploadData() returns.
     */
    public byte[] FouuploadData() {
        if (shifoushangchuan2 == null) {
            shifoushangchuan2 = new byte[] {};
        }
        return shifoushangchuan2;
    }

}
