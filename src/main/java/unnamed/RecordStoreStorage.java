/*
 * Stores key–value pairs in an MIDP record store, one record per key. Each record starts with the
 * key written by writeUTF and is followed by a string, an int or a length-prefixed byte array.
 * Every put or get opens the store, puts the key into a field and enumerates with this object as
 * the RecordFilter, so matches() selects the records whose leading key equals that field. The
 * first match is updated or read, and the store is closed before returning. Matching ignores the
 * value type, so a later put of another type replaces the earlier value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * 手机数据存储接口。
 *
 */
public final class RecordStoreStorage implements RecordFilter {

    /**
     * Handle from the last successful open. closeStore does not clear it, so after the first open
     * it stays non-null even while the store is closed.
     */
    private RecordStore rs; // 数据存储
    /**
     * Key of the current put or get, read by matches() during enumeration. Calls overlapping from
     * several threads would replace one another's key mid-enumeration.
     */
    private String key = null; // 记录存储的关键字
    /**
     * Name passed to openRecordStore. The no-argument constructor leaves it null, so openStore
     * never opens anything, rs stays null and every put or get throws NullPointerException.
     */
    private String storeName; // 启动数据存储的标识
    /**
     * Set only after openRecordStore succeeds and cleared only after a successful close, so
     * repeated openStore calls do nothing while the store is open.
     */
    private boolean open = false;

    public RecordStoreStorage() {
    }

    /**
     * 构造函数。
     *
     * @param storeName
     *        用于开始数据存储的名字。
     */
    public RecordStoreStorage(String storeName) {
        this.storeName = storeName;
    }

    /**
     * 打开记录存储。
     */
    private void openStore() {
        if (storeName == null)
            return;

        if (open)
            return;
        try {
            // The true argument makes the platform create the store if it does not exist. A
            // failure is swallowed and leaves open false, so callers test rs instead.
            rs = RecordStore.openRecordStore(storeName, true);
            open = true;
        } catch (Exception e) {
            return;
        }

    }

    /**
     * 关闭记录存储。
     */
    private void closeStore() {
        if (!open)
            return;
        try {
            // If closing throws, open stays true and the next openStore call reuses this handle
            // instead of reopening.
            rs.closeRecordStore();
            open = false;
        } catch (Exception e) {
            return;
        }

    }

    /**
     * 将一个新的 <code>String</code>值写入存储记录。
     *
     * @param key
     *        String 记录的标识符。
     * @param s
     *        String 需要写入的新值。
     * @return boolean <code>true</code>写入记录到存储中；
     *                                            否则<code>false</code>
     */
    public final boolean putString(String key, String s) {
        openStore();
        RecordEnumeration re = null;
        byte[] b = null;
        // The key must be stored before enumerateRecords runs, because matches() compares each
        // record's leading string against this field.
        this.key = key;
        ByteArrayOutputStream baos = null;
        DataOutputStream daos = null;

        // A null value is rejected before anything is written, and the store is closed again.
        if (s == null || rs == null) {
            closeStore();
            throw new NullPointerException();
        }

        boolean rc = true;
        try {
            // 数据格式：记录头 + UTF文件长度 + UTF内容
            baos = new ByteArrayOutputStream();
            daos = new DataOutputStream(baos);

            daos.writeUTF(key);
            // Example: key "a" and value "bc" give 7 bytes, a 2-byte length followed by "a", then
            // a 2-byte length followed by "bc".
            daos.writeUTF(s);

            b = baos.toByteArray();
            re = rs.enumerateRecords(this, null, false);

            // Only the first matching record is rewritten; any further records under the same key
            // stay as they are.
            if (re.numRecords() > 0) {
                int id = re.nextRecordId();
                rs.setRecord(id, b, 0, b.length);
            } else {
                rs.addRecord(b, 0, b.length);
            }

            daos.close();
        } catch (Exception ex) {
            // Any record-store or stream error makes the method return false; the store is still
            // closed below.
            rc = false;
            ex.printStackTrace();
        } finally {
            if (re != null) {
                // The enumeration is destroyed on both success and failure, releasing what it
                // holds before the store is closed.
                re.destroy();
            }
        }
        closeStore();
        return rc;
    }

    /**
     * 将一个新的 <code>byte</code> 值写入存储记录。
     *
     * @param key
     *        String 记录的标识符。
     * @param ba
     *        byte[] 需要写入的新值。
     * @return boolean <code>true</code>写入记录到存储中；
     *                                            否则<code>false</code>
     */
    public final boolean putBytes(String key, byte[] ba) {
        openStore();
        RecordEnumeration re = null;
        byte[] b = null;
        this.key = key;
        ByteArrayOutputStream baos = null;
        DataOutputStream daos = null;

        if (ba == null || rs == null) {
            closeStore();
            throw new NullPointerException();
        }

        boolean rc = true;
        try {
            // 数据格式：记录头 + 二进制数据长度 + 二进制内容
            baos = new ByteArrayOutputStream();
            daos = new DataOutputStream(baos);

            daos.writeUTF(key);
            // Example: key "k" with bytes {1, 2, 3} gives 10 bytes: 3 for the key, 4 for the
            // length 3, then the three data bytes.
            daos.writeInt(ba.length);
            daos.write(ba, 0, ba.length);
            b = baos.toByteArray();
            re = rs.enumerateRecords(this, null, false);

            if (re.numRecords() > 0) {
                int id = re.nextRecordId();
                rs.setRecord(id, b, 0, b.length);
            } else {
                rs.addRecord(b, 0, b.length);
            }
            daos.close();

        } catch (Exception ex) {
            rc = false;
            ex.printStackTrace();
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        closeStore();

        return rc;
    }

    /**
     * 将一个新的<code>int</code>值写入到存储记录。
     *
     * @param key
     *        String 记录的标识符。
     * @param n
     *        int 需要写入的新值。
     * @return boolean <code>true</code>写入记录到存储中；
     *                                            否则<code>false</code>
     */
    public final boolean putInt(String key, int n) {
        openStore();
        RecordEnumeration re = null;
        byte[] b = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream daos = null;
        this.key = key;

        if (rs == null) {
            throw new NullPointerException();
        }

        boolean rc = true;
        try {
            // 数据格式：记录头 + 数值
            baos = new ByteArrayOutputStream();
            daos = new DataOutputStream(baos);

            daos.writeUTF(key);
            // The int follows the key as 4 big-endian bytes, so the record is the key's UTF bytes
            // plus exactly four.
            daos.writeInt(n);

            b = baos.toByteArray();
            re = rs.enumerateRecords(this, null, false);
            if (re.numRecords() > 0) {
                int id = re.nextRecordId();
                rs.setRecord(id, b, 0, b.length);
            } else {
                rs.addRecord(b, 0, b.length);
            }
            daos.close();

        } catch (Exception ex) {
            rc = false;
            ex.printStackTrace();
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        closeStore();

        return rc;
    }

    /**
     * 查找存储记录获取存储的 <code>String</code> 值。
     *
     * @param key
     *        String 记录的关键字。
     * @return String 字符串值。
     */
    public final String getString(String key) {
        openStore();
        this.key = key;
        String s = null;
        RecordEnumeration re = null;

        if (rs == null) {
            throw new NullPointerException();
        }

        try {
            re = rs.enumerateRecords(this, null, false);
            // With no matching record s stays null, the same result as on an error.
            if (re.numRecords() > 0) {
                int id = re.nextRecordId();
                byte[] b = rs.getRecord(id);

                // 数据格式：记录头 + UTF文件长度 + UTF内容
                DataInputStream dais;
                dais = new DataInputStream(new ByteArrayInputStream(b));

                // Skips the stored key, which the filter has already matched.
                dais.readUTF();
                s = dais.readUTF();
                dais.close();
            }
        } catch (Exception ex) { // anything is an error
            s = null;
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        closeStore();

        return s;
    }

    /**
     * 查找存储记录获取存储的 <code>byte</code> 值。
     *
     * @param key
     *        String 记录的关键字。
     * @return byte[] byte 数据。
     */
    public final byte[] getBytes(String key) {
        openStore();
        this.key = key;
        byte[] s = null;
        RecordEnumeration re = null;

        if (rs == null) {
            throw new NullPointerException();
        }

        try {
            re = rs.enumerateRecords(this, null, false);
            if (re.numRecords() > 0) {
                int id = re.nextRecordId();
                byte[] b = rs.getRecord(id);

                // 数据格式：记录头 + 二进制数据长度 + 二进制内容
                DataInputStream dais;
                dais = new DataInputStream(new ByteArrayInputStream(b));

                dais.readUTF();
                // A negative stored length makes the array allocation throw, and the catch turns
                // that into a null result.
                int len = dais.readInt();
                s = new byte[len];

                int offset = 0;
                // read may return fewer bytes than asked for, so this loops until len bytes are
                // in. If the record ends early, read returns -1, the loop stops and the rest of
                // the array stays zero.
                while (offset < s.length) {
                    int read = dais.read(s, offset, s.length - offset);
                    if (read == -1) {
                        break;
                    }

                    offset += read;
                }

                dais.close();
            }
        } catch (Exception ex) { // anything is an error
            s = null;
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        closeStore();

        return s;
    }

    /**
     * 查找存储记录获取存储的 <code>int</code> 值。
     *
     * @param key
     *        String 记录的关键字。
     * @param defaultValue
     *        int 默认值。
     * @return int 数值。
     */
    public final int getInt(String key, int defaultValue) {
        // Yields defaultValue when no record matches or reading fails.
        openStore();

        int value = defaultValue;
        RecordEnumeration re = null;
        this.key = key;

        if (rs == null) {
            throw new NullPointerException();
        }

        try {
            re = rs.enumerateRecords(this, null, false);
            if (re.numRecords() > 0) {
                int id = re.nextRecordId();
                byte[] b = rs.getRecord(id);

                // 数据格式：记录头 + 数值
                DataInputStream dais;
                dais = new DataInputStream(new ByteArrayInputStream(b));

                dais.readUTF();
                // Takes the four bytes after the key whatever type was written. For a record from
                // putString this builds an int from the string's 2-byte length and its first two
                // bytes, or hits end of data and returns defaultValue.
                value = dais.readInt();

                dais.close();
            }
        } catch (Exception ex) { // anything is an error
            value = defaultValue;
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        closeStore();
        return value;
    }

    /**
     * 判断记录的关键字是否与当前查找的关键字相同。
     *
     * @param candidate byte[]
     * @return boolean
     */
    public final boolean matches(byte[] candidate) {
        // Called by the record store for each record during enumeration. It is true only when the
        // record's leading UTF string equals key. A record too short for that string makes readUTF
        // throw, which is printed and counts as no match.
        DataInputStream ds;
        boolean rc = false;

        if (key != null) {
            try {
                ds = new DataInputStream(new ByteArrayInputStream(candidate));

                String keyfound = ds.readUTF();
                rc = (key.equals(keyfound));

                ds.close();
            } catch (Exception e) {
                System.err.println(e);
            }
        }

        return rc;
    }

}
