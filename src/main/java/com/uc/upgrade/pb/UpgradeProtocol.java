package com.uc.upgrade.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 升级协议的 protobuf 消息：请求 UpgParam，响应 UpgRet。字段号按各消息中字段的先后从 1 开始。
 */
public final class UpgradeProtocol {

    private UpgradeProtocol() {
    }

    /**
     * 各消息的公共部分：序列化、按字段号解析、日志用的 toString
     */
    abstract static class Message {
        abstract void writeTo(CodedOutputStream out) throws IOException;

        /**
         * @return false 表示不认识该字段，由调用者跳过
         */
        abstract boolean readField(int number, CodedInputStream in) throws IOException;

        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                writeTo(out);
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        <T extends Message> T mergeFrom(CodedInputStream in) throws IOException {
            int tag;
            while ((tag = in.readTag()) != 0) {
                if (!readField(tag >>> 3, in)) {
                    in.skipField(tag);
                }
            }
            @SuppressWarnings("unchecked") T self = (T) this;
            return self;
        }

        <T extends Message> T mergeFrom(byte[] data) throws InvalidProtocolBufferException {
            try {
                return mergeFrom(CodedInputStream.newInstance(data));
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append('{');
            for (Field field : getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    builder.append(field.getName()).append('=').append(field.get(this)).append(' ');
                } catch (IllegalAccessException e) {
                    // not reached: made accessible above
                }
            }
            return builder.append('}').toString();
        }
    }

    static void writeString(CodedOutputStream out, int number, String value) throws IOException {
        if (value == null) {
            throw new NullPointerException("field " + number);
        }
        if (!value.isEmpty()) {
            out.writeString(number, value);
        }
    }

    static void writeInt(CodedOutputStream out, int number, int value) throws IOException {
        if (value != 0) {
            out.writeInt32(number, value);
        }
    }

    static void writeMessage(CodedOutputStream out, int number, Message message) throws IOException {
        byte[] bytes = message.toByteArray();
        out.writeByteArray(number, bytes);
    }

    static <T extends Message> T readMessage(CodedInputStream in, T message) throws IOException {
        return message.mergeFrom(CodedInputStream.newInstance(in.readByteArray()));
    }

    public static final class KeyValue extends Message {
        private String key = "";
        private String value = "";

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            writeString(out, 1, key);
            writeString(out, 2, value);
        }

        @Override
        boolean readField(int number, CodedInputStream in) throws IOException {
            if (number == 1) {
                key = in.readString();
            } else if (number == 2) {
                value = in.readString();
            } else {
                return false;
            }
            return true;
        }

        public static final class Builder {
            private final KeyValue msg = new KeyValue();

            public Builder setKey(String key) {
                msg.key = requireNonNull(key);
                return this;
            }

            public Builder setValue(String value) {
                msg.value = requireNonNull(value);
                return this;
            }

            public KeyValue build() {
                return msg;
            }
        }
    }

    static String requireNonNull(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * 18 个字符串字段，字段号依次为 sn, fr, ver, bid, pfid, bseq, prd, lang, btype, bmode, pver, ch, sver,
     * utdid, aid, bids, bidf, kt
     */
    public static final class PackInfo extends Message {
        private final String[] values = new String[18];

        {
            java.util.Arrays.fill(values, "");
        }

        public String getVer() {
            return values[2];
        }

        public String getPrd() {
            return values[6];
        }

        public String getSver() {
            return values[12];
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            for (int i = 0; i < values.length; i++) {
                writeString(out, i + 1, values[i]);
            }
        }

        @Override
        boolean readField(int number, CodedInputStream in) throws IOException {
            if (number < 1 || number > values.length) {
                return false;
            }
            values[number - 1] = in.readString();
            return true;
        }

        @Override
        public String toString() {
            return "PackInfo" + java.util.Arrays.toString(values);
        }

        public static final class Builder {
            private final PackInfo msg = new PackInfo();

            public Builder setSn(String v) { msg.values[0] = requireNonNull(v); return this; }
            public Builder setFr(String v) { msg.values[1] = requireNonNull(v); return this; }
            public Builder setVer(String v) { msg.values[2] = requireNonNull(v); return this; }
            public Builder setBid(String v) { msg.values[3] = requireNonNull(v); return this; }
            public Builder setPfid(String v) { msg.values[4] = requireNonNull(v); return this; }
            public Builder setBseq(String v) { msg.values[5] = requireNonNull(v); return this; }
            public Builder setPrd(String v) { msg.values[6] = requireNonNull(v); return this; }
            public Builder setLang(String v) { msg.values[7] = requireNonNull(v); return this; }
            public Builder setBtype(String v) { msg.values[8] = requireNonNull(v); return this; }
            public Builder setBmode(String v) { msg.values[9] = requireNonNull(v); return this; }
            public Builder setPver(String v) { msg.values[10] = requireNonNull(v); return this; }
            public Builder setCh(String v) { msg.values[11] = requireNonNull(v); return this; }
            public Builder setSver(String v) { msg.values[12] = requireNonNull(v); return this; }
            public Builder setUtdid(String v) { msg.values[13] = requireNonNull(v); return this; }
            public Builder setAid(String v) { msg.values[14] = requireNonNull(v); return this; }
            public Builder setBids(String v) { msg.values[15] = requireNonNull(v); return this; }
            public Builder setBidf(String v) { msg.values[16] = requireNonNull(v); return this; }
            public Builder setKt(String v) { msg.values[17] = requireNonNull(v); return this; }

            public PackInfo build() {
                return msg;
            }
        }
    }

    public static final class MobileInfo extends Message {
        private String imei = "", imsi = "", ua = "", rom = "";
        private int width, height;
        private String smsNo = "", mac = "", brand = "", model = "";

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            writeString(out, 1, imei);
            writeString(out, 2, imsi);
            writeString(out, 3, ua);
            writeString(out, 4, rom);
            writeInt(out, 5, width);
            writeInt(out, 6, height);
            writeString(out, 7, smsNo);
            writeString(out, 8, mac);
            writeString(out, 9, brand);
            writeString(out, 10, model);
        }

        @Override
        boolean readField(int number, CodedInputStream in) throws IOException {
            return false;
        }

        public static final class Builder {
            private final MobileInfo msg = new MobileInfo();

            public Builder setImei(String v) { msg.imei = requireNonNull(v); return this; }
            public Builder setImsi(String v) { msg.imsi = requireNonNull(v); return this; }
            public Builder setUa(String v) { msg.ua = requireNonNull(v); return this; }
            public Builder setRom(String v) { msg.rom = requireNonNull(v); return this; }
            public Builder setWidth(int v) { msg.width = v; return this; }
            public Builder setHeight(int v) { msg.height = v; return this; }
            public Builder setSmsNo(String v) { msg.smsNo = requireNonNull(v); return this; }
            public Builder setMac(String v) { msg.mac = requireNonNull(v); return this; }
            public Builder setBrand(String v) { msg.brand = requireNonNull(v); return this; }
            public Builder setModel(String v) { msg.model = requireNonNull(v); return this; }

            public MobileInfo build() {
                return msg;
            }
        }
    }

    public static final class Component extends Message {
        private String name = "";
        private String verName = "";
        private int verCode;
        private int reqType;

        public String getName() {
            return name;
        }

        public String getVerName() {
            return verName;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            writeString(out, 1, name);
            writeString(out, 2, verName);
            writeInt(out, 3, verCode);
            writeInt(out, 4, reqType);
        }

        @Override
        boolean readField(int number, CodedInputStream in) throws IOException {
            switch (number) {
                case 1: name = in.readString(); break;
                case 2: verName = in.readString(); break;
                case 3: verCode = in.readInt32(); break;
                case 4: reqType = in.readInt32(); break;
                default: return false;
            }
            return true;
        }

        public static final class Builder {
            private final Component msg = new Component();

            public Builder setName(String v) { msg.name = requireNonNull(v); return this; }
            public Builder setVerName(String v) { msg.verName = requireNonNull(v); return this; }
            public Builder setVerCode(int v) { msg.verCode = v; return this; }
            public Builder setReqType(int v) { msg.reqType = v; return this; }

            public Component build() {
                return msg;
            }
        }
    }

    public static final class UpgParam extends Message {
        private PackInfo packInfo = new PackInfo();
        private MobileInfo mobileInfo = new MobileInfo();
        private String targetProduct = "";
        private int udpType;
        private final List<Component> components = new ArrayList<>();
        private final List<KeyValue> keyVal = new ArrayList<>();

        public PackInfo getPackInfo() {
            return packInfo;
        }

        public int getUdpType() {
            return udpType;
        }

        public List<Component> getComponentsList() {
            return Collections.unmodifiableList(components);
        }

        public List<KeyValue> getKeyValList() {
            return Collections.unmodifiableList(keyVal);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static UpgParam parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new UpgParam().mergeFrom(data);
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            writeMessage(out, 1, packInfo);
            writeMessage(out, 2, mobileInfo);
            writeString(out, 3, targetProduct);
            writeInt(out, 4, udpType);
            for (Component component : components) {
                writeMessage(out, 5, component);
            }
            for (KeyValue keyValue : keyVal) {
                writeMessage(out, 6, keyValue);
            }
        }

        @Override
        boolean readField(int number, CodedInputStream in) throws IOException {
            switch (number) {
                case 1: packInfo = readMessage(in, new PackInfo()); break;
                case 3: targetProduct = in.readString(); break;
                case 4: udpType = in.readInt32(); break;
                case 5: components.add(readMessage(in, new Component())); break;
                case 6: keyVal.add(readMessage(in, new KeyValue())); break;
                default: return false;
            }
            return true;
        }

        public static final class Builder {
            private final UpgParam msg = new UpgParam();

            public Builder setPackInfo(PackInfo.Builder v) { msg.packInfo = v.build(); return this; }
            public Builder setMobileInfo(MobileInfo.Builder v) { msg.mobileInfo = v.build(); return this; }
            public Builder setTargetProduct(String v) { msg.targetProduct = requireNonNull(v); return this; }
            public Builder setUdpType(int v) { msg.udpType = v; return this; }
            public Builder addAllComponents(Iterable<Component> v) { for (Component c : v) msg.components.add(c); return this; }
            public Builder addAllKeyVal(Iterable<KeyValue> v) { for (KeyValue k : v) msg.keyVal.add(k); return this; }

            public UpgParam build() {
                return msg;
            }
        }
    }

    public static final class Popup extends Message {
        private String title = "";
        private String body = "";

        public String getBody() {
            return body;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            writeString(out, 1, title);
            writeString(out, 2, body);
        }

        @Override
        boolean readField(int number, CodedInputStream in) throws IOException {
            switch (number) {
                case 1: title = in.readString(); break;
                case 2: body = in.readString(); break;
                default: return false;
            }
            return true;
        }

        public static final class Builder {
            private final Popup msg = new Popup();

            public Builder setTitle(String v) { msg.title = requireNonNull(v); return this; }
            public Builder setBody(String v) { msg.body = requireNonNull(v); return this; }

            public Popup build() {
                return msg;
            }
        }
    }

    public static final class ComponentRet extends Message {
        private String name = "";
        private String verName = "";
        private String secUrl = "";
        private int size;
        private String md5 = "";
        private final List<KeyValue> keyVal = new ArrayList<>();

        public String getName() { return name; }
        public String getVerName() { return verName; }
        public String getSecUrl() { return secUrl; }
        public int getSize() { return size; }
        public String getMd5() { return md5; }

        public List<KeyValue> getKeyValList() {
            return Collections.unmodifiableList(keyVal);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            writeString(out, 1, name);
            writeString(out, 2, verName);
            writeString(out, 3, secUrl);
            writeInt(out, 4, size);
            writeString(out, 5, md5);
            for (KeyValue keyValue : keyVal) {
                writeMessage(out, 6, keyValue);
            }
        }

        @Override
        boolean readField(int number, CodedInputStream in) throws IOException {
            switch (number) {
                case 1: name = in.readString(); break;
                case 2: verName = in.readString(); break;
                case 3: secUrl = in.readString(); break;
                case 4: size = in.readInt32(); break;
                case 5: md5 = in.readString(); break;
                case 6: keyVal.add(readMessage(in, new KeyValue())); break;
                default: return false;
            }
            return true;
        }

        public static final class Builder {
            private final ComponentRet msg = new ComponentRet();

            public Builder setName(String v) { msg.name = requireNonNull(v); return this; }
            public Builder setVerName(String v) { msg.verName = requireNonNull(v); return this; }
            public Builder setSecUrl(String v) { msg.secUrl = requireNonNull(v); return this; }
            public Builder setSize(int v) { msg.size = v; return this; }
            public Builder setMd5(String v) { msg.md5 = requireNonNull(v); return this; }
            public Builder addKeyVal(KeyValue v) { msg.keyVal.add(v); return this; }

            public ComponentRet build() {
                return msg;
            }
        }
    }

    public static final class UpgRet extends Message {
        private int updRst;
        private int publishType;
        private String version = "";
        private String url4 = "";
        private int fullApkSize;
        private String md5 = "";
        private Popup popup = new Popup();
        private final List<KeyValue> keyVal = new ArrayList<>();
        private final List<ComponentRet> compRet = new ArrayList<>();

        public int getUpdRst() { return updRst; }
        public int getPublishType() { return publishType; }
        public String getVersion() { return version; }
        public String getUrl4() { return url4; }
        public int getFullApkSize() { return fullApkSize; }
        public String getMd5() { return md5; }
        public Popup getPopup() { return popup; }

        public List<KeyValue> getKeyValList() {
            return Collections.unmodifiableList(keyVal);
        }

        public List<ComponentRet> getCompRetList() {
            return Collections.unmodifiableList(compRet);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static UpgRet parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new UpgRet().mergeFrom(data);
        }

        @Override
        void writeTo(CodedOutputStream out) throws IOException {
            writeInt(out, 1, updRst);
            writeInt(out, 2, publishType);
            writeString(out, 3, version);
            writeString(out, 4, url4);
            writeInt(out, 5, fullApkSize);
            writeString(out, 6, md5);
            writeMessage(out, 7, popup);
            for (KeyValue keyValue : keyVal) {
                writeMessage(out, 8, keyValue);
            }
            for (ComponentRet componentRet : compRet) {
                writeMessage(out, 9, componentRet);
            }
        }

        @Override
        boolean readField(int number, CodedInputStream in) throws IOException {
            switch (number) {
                case 1: updRst = in.readInt32(); break;
                case 2: publishType = in.readInt32(); break;
                case 3: version = in.readString(); break;
                case 4: url4 = in.readString(); break;
                case 5: fullApkSize = in.readInt32(); break;
                case 6: md5 = in.readString(); break;
                case 7: popup = readMessage(in, new Popup()); break;
                case 8: keyVal.add(readMessage(in, new KeyValue())); break;
                case 9: compRet.add(readMessage(in, new ComponentRet())); break;
                default: return false;
            }
            return true;
        }

        public static final class Builder {
            private final UpgRet msg = new UpgRet();

            public Builder setUpdRst(int v) { msg.updRst = v; return this; }
            public Builder setPublishType(int v) { msg.publishType = v; return this; }
            public Builder setVersion(String v) { msg.version = requireNonNull(v); return this; }
            public Builder setUrl4(String v) { msg.url4 = requireNonNull(v); return this; }
            public Builder setFullApkSize(int v) { msg.fullApkSize = v; return this; }
            public Builder setMd5(String v) { msg.md5 = requireNonNull(v); return this; }
            public Builder setPopup(Popup v) { msg.popup = v; return this; }
            public Builder addKeyVal(KeyValue v) { msg.keyVal.add(v); return this; }
            public Builder addCompRet(ComponentRet v) { msg.compRet.add(v); return this; }

            public UpgRet build() {
                return msg;
            }
        }
    }
}
