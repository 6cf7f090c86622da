package ai.dordevik.dfx;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.OneofDescriptor;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.GeneratedMessageV3.FieldAccessorTable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.Struct;
import com.google.protobuf.StructOrBuilder;
import com.google.protobuf.StructProto;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Internal {
  private static final Descriptor internal_static_dfx_internal_Task_descriptor;
  private static final FieldAccessorTable internal_static_dfx_internal_Task_fieldAccessorTable;
  private static final Descriptor internal_static_dfx_internal_Results_descriptor;
  private static final FieldAccessorTable internal_static_dfx_internal_Results_fieldAccessorTable;
  private static final Descriptor internal_static_dfx_internal_Results_Channel_descriptor;
  private static final FieldAccessorTable internal_static_dfx_internal_Results_Channel_fieldAccessorTable;
  private static final Descriptor internal_static_dfx_internal_Results_ChannelsEntry_descriptor;
  private static final FieldAccessorTable internal_static_dfx_internal_Results_ChannelsEntry_fieldAccessorTable;
  private static final Descriptor internal_static_dfx_internal_Error_descriptor;
  private static final FieldAccessorTable internal_static_dfx_internal_Error_fieldAccessorTable;
  private static final Descriptor internal_static_dfx_internal_Error_Description_descriptor;
  private static final FieldAccessorTable internal_static_dfx_internal_Error_Description_fieldAccessorTable;
  private static final Descriptor internal_static_dfx_internal_Error_ErrorsEntry_descriptor;
  private static final FieldAccessorTable internal_static_dfx_internal_Error_ErrorsEntry_fieldAccessorTable;
  private static FileDescriptor descriptor;

  private Internal() {
  }

  public static void registerAllExtensions(ExtensionRegistry registry) {
    registerAllExtensions((ExtensionRegistryLite)registry);
  }

  public static FileDescriptor getDescriptor() {
    return descriptor;
  }

  public static void registerAllExtensions(ExtensionRegistryLite registry) {
  }

  static {
    // Serialized file descriptor of the message definitions below
    String[] descriptorData = new String[]{"\n\u000einternal.proto\u0012\fdfx.internal\u001a\u001cgoogle/protobuf/struct.proto\"\u00ab\u0001\n\u0004Task\u0012\u0015\n\rMeasurementID\u0018\u0001 \u0001(\t\u0012\u0019\n\u0011MeasurementDataID\u0018\u0002 \u0001(\t\u0012\u000b\n\u0003Cmd\u0018\u0003 \u0001(\t\u0012\f\n\u0004Mode\u0018\u0004 \u0001(\t\u0012\r\n\u0005Tasks\u0018\u0005 \u0003(\t\u0012\u0016\n\u000eOrganizationID\u0018\u0006 \u0001(\t\u0012\u000e\n\u0006UserID\u0018\u0007 \u0001(\t\u0012\u000f\n\u0007StudyID\u0018\b \u0001(\t\u0012\u000e\n\u0006FileID\u0018\t \u0001(\t\"\u00c2\u0003\n\u0007Results\u0012\u0015\n\rMeasurementID\u0018\u0001 \u0001(\t\u0012\u0019\n\u0011MeasurementDataID\u0018\u0002 \u0001(\t\u0012\u001b\n\u0013MeasurementResultID\u0018\u0003 \u0001(\t\u0012\u0012\n\nMultiplier\u0018\u0004 \u0001(\r\u00125\n\bChannels\u0018\u0005 \u0003(\u000b2#.dfx.internal.Results.ChannelsEntry\u0012\"\n\u0005Error\u0018\u0006 \u0001(\u000b2\u0013.dfx.internal.Error\u0012(\n\u0007Signals\u0018\u0007 \u0001(\u000b2\u0017.google.protobuf.Struct\u0012\u000f\n\u0007Payload\u0018\b \u0001(\f\u0012\u0014\n\fmajorVersion\u0018\t \u0001(\r\u0012\u0014\n\fminorVersion\u0018\n \u0001(\r\u0012\u0014\n\fpatchVersion\u0018\u000b \u0001(\r\u001a,\n\u0007Channel\u0012\u0010\n\u0004Data\u0018\u0001 \u0003(\u0011B\u0002\u0010\u0001\u0012\u000f\n\u0007Channel\u0018\u0002 \u0001(\t\u001aN\n\rChannelsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012,\n\u0005value\u0018\u0002 \u0001(\u000b2\u001d.dfx.internal.Results.Channel:\u00028\u0001\"\u00b3\u0001\n\u0005Error\u0012\f\n\u0004Code\u0018\u0001 \u0001(\t\u0012/\n\u0006Errors\u0018\u0002 \u0003(\u000b2\u001f.dfx.internal.Error.ErrorsEntry\u001a\u001b\n\u000bDescription\u0012\f\n\u0004msgs\u0018\u0001 \u0003(\t\u001aN\n\u000bErrorsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012.\n\u0005value\u0018\u0002 \u0001(\u000b2\u001f.dfx.internal.Error.Description:\u00028\u0001B\u001f\n\u0010ai.nuralogix.dfxB\bInternal\u00f8\u0001\u0001b\u0006proto3"};
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
      public ExtensionRegistry assignDescriptors(FileDescriptor root) {
        Internal.descriptor = root;
        return null;
      }
    };
    FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new FileDescriptor[]{StructProto.getDescriptor()}, assigner);
    internal_static_dfx_internal_Task_descriptor = getDescriptor().getMessageTypes().get(0);
    internal_static_dfx_internal_Task_fieldAccessorTable = new FieldAccessorTable(internal_static_dfx_internal_Task_descriptor, new String[]{"MeasurementID", "MeasurementDataID", "Cmd", "Mode", "Tasks", "OrganizationID", "UserID", "StudyID", "FileID"});
    internal_static_dfx_internal_Results_descriptor = getDescriptor().getMessageTypes().get(1);
    internal_static_dfx_internal_Results_fieldAccessorTable = new FieldAccessorTable(internal_static_dfx_internal_Results_descriptor, new String[]{"MeasurementID", "MeasurementDataID", "MeasurementResultID", "Multiplier", "Channels", "Error", "Signals", "Payload", "MajorVersion", "MinorVersion", "PatchVersion"});
    internal_static_dfx_internal_Results_Channel_descriptor = internal_static_dfx_internal_Results_descriptor.getNestedTypes().get(0);
    internal_static_dfx_internal_Results_Channel_fieldAccessorTable = new FieldAccessorTable(internal_static_dfx_internal_Results_Channel_descriptor, new String[]{"Data", "Channel"});
    internal_static_dfx_internal_Results_ChannelsEntry_descriptor = internal_static_dfx_internal_Results_descriptor.getNestedTypes().get(1);
    internal_static_dfx_internal_Results_ChannelsEntry_fieldAccessorTable = new FieldAccessorTable(internal_static_dfx_internal_Results_ChannelsEntry_descriptor, new String[]{"Key", "Value"});
    internal_static_dfx_internal_Error_descriptor = getDescriptor().getMessageTypes().get(2);
    internal_static_dfx_internal_Error_fieldAccessorTable = new FieldAccessorTable(internal_static_dfx_internal_Error_descriptor, new String[]{"Code", "Errors"});
    internal_static_dfx_internal_Error_Description_descriptor = internal_static_dfx_internal_Error_descriptor.getNestedTypes().get(0);
    internal_static_dfx_internal_Error_Description_fieldAccessorTable = new FieldAccessorTable(internal_static_dfx_internal_Error_Description_descriptor, new String[]{"Msgs"});
    internal_static_dfx_internal_Error_ErrorsEntry_descriptor = internal_static_dfx_internal_Error_descriptor.getNestedTypes().get(1);
    internal_static_dfx_internal_Error_ErrorsEntry_fieldAccessorTable = new FieldAccessorTable(internal_static_dfx_internal_Error_ErrorsEntry_descriptor, new String[]{"Key", "Value"});
    StructProto.getDescriptor();
  }

  public interface TaskOrBuilder extends MessageOrBuilder {
    String getMeasurementID();

    ByteString getMeasurementIDBytes();

    String getMeasurementDataID();

    ByteString getMeasurementDataIDBytes();

    String getCmd();

    ByteString getCmdBytes();

    String getMode();

    ByteString getModeBytes();

    List<String> getTasksList();

    int getTasksCount();

    String getTasks(int index);

    ByteString getTasksBytes(int index);

    String getOrganizationID();

    ByteString getOrganizationIDBytes();

    String getUserID();

    ByteString getUserIDBytes();

    String getStudyID();

    ByteString getStudyIDBytes();

    String getFileID();

    ByteString getFileIDBytes();
  }

  public static final class Task extends GeneratedMessageV3 implements TaskOrBuilder {
    private static final long serialVersionUID = 0L;
    public static final int MEASUREMENTID_FIELD_NUMBER = 1;
    private volatile Object measurementID_;
    public static final int MEASUREMENTDATAID_FIELD_NUMBER = 2;
    private volatile Object measurementDataID_;
    public static final int CMD_FIELD_NUMBER = 3;
    private volatile Object cmd_;
    public static final int MODE_FIELD_NUMBER = 4;
    private volatile Object mode_;
    public static final int TASKS_FIELD_NUMBER = 5;
    private LazyStringList tasks_;
    public static final int ORGANIZATIONID_FIELD_NUMBER = 6;
    private volatile Object organizationID_;
    public static final int USERID_FIELD_NUMBER = 7;
    private volatile Object userID_;
    public static final int STUDYID_FIELD_NUMBER = 8;
    private volatile Object studyID_;
    public static final int FILEID_FIELD_NUMBER = 9;
    private volatile Object fileID_;
    private int bitField0_;
    private byte memoizedIsInitialized;
    private static final Task DEFAULT_INSTANCE = new Task();
    private static final Parser<Task> PARSER = new AbstractParser<Task>() {
      public Task parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new Task(input, extensionRegistry);
      }
    };

    private Task(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
    }

    private Task() {
      this.memoizedIsInitialized = -1;
      this.measurementID_ = "";
      this.measurementDataID_ = "";
      this.cmd_ = "";
      this.mode_ = "";
      this.tasks_ = LazyStringArrayList.EMPTY;
      this.organizationID_ = "";
      this.userID_ = "";
      this.studyID_ = "";
      this.fileID_ = "";
    }

    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    private Task(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      } else {
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

        try {
          boolean done = false;

          while(!done) {
            int tag = input.readTag();
            switch(tag) {
            case 0:
              done = true;
              break;
            case 10:
              this.measurementID_ = input.readStringRequireUtf8();
              break;
            case 18:
              this.measurementDataID_ = input.readStringRequireUtf8();
              break;
            case 26:
              this.cmd_ = input.readStringRequireUtf8();
              break;
            case 34:
              this.mode_ = input.readStringRequireUtf8();
              break;
            case 42:
              String s = input.readStringRequireUtf8();
              if ((mutable_bitField0_ & 16) != 16) {
                this.tasks_ = new LazyStringArrayList();
                mutable_bitField0_ |= 16;
              }

              this.tasks_.add(s);
              break;
            case 50:
              this.organizationID_ = input.readStringRequireUtf8();
              break;
            case 58:
              this.userID_ = input.readStringRequireUtf8();
              break;
            case 66:
              this.studyID_ = input.readStringRequireUtf8();
              break;
            case 74:
              this.fileID_ = input.readStringRequireUtf8();
              break;
            default:
              if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
        } finally {
          if ((mutable_bitField0_ & 16) == 16) {
            this.tasks_ = this.tasks_.getUnmodifiableView();
          }

          this.unknownFields = unknownFields.build();
          this.makeExtensionsImmutable();
        }

      }
    }

    public static final Descriptor getDescriptor() {
      return Internal.internal_static_dfx_internal_Task_descriptor;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return Internal.internal_static_dfx_internal_Task_fieldAccessorTable.ensureFieldAccessorsInitialized(Task.class, Builder.class);
    }

    public String getMeasurementID() {
      Object ref = this.measurementID_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.measurementID_ = s;
        return s;
      }
    }

    public ByteString getMeasurementIDBytes() {
      Object ref = this.measurementID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.measurementID_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public String getMeasurementDataID() {
      Object ref = this.measurementDataID_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.measurementDataID_ = s;
        return s;
      }
    }

    public ByteString getMeasurementDataIDBytes() {
      Object ref = this.measurementDataID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.measurementDataID_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public String getCmd() {
      Object ref = this.cmd_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.cmd_ = s;
        return s;
      }
    }

    public ByteString getCmdBytes() {
      Object ref = this.cmd_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.cmd_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public String getMode() {
      Object ref = this.mode_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.mode_ = s;
        return s;
      }
    }

    public ByteString getModeBytes() {
      Object ref = this.mode_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.mode_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public ProtocolStringList getTasksList() {
      return this.tasks_;
    }

    public int getTasksCount() {
      return this.tasks_.size();
    }

    public String getTasks(int index) {
      return this.tasks_.get(index);
    }

    public ByteString getTasksBytes(int index) {
      return this.tasks_.getByteString(index);
    }

    public String getOrganizationID() {
      Object ref = this.organizationID_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.organizationID_ = s;
        return s;
      }
    }

    public ByteString getOrganizationIDBytes() {
      Object ref = this.organizationID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.organizationID_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public String getUserID() {
      Object ref = this.userID_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.userID_ = s;
        return s;
      }
    }

    public ByteString getUserIDBytes() {
      Object ref = this.userID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.userID_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public String getStudyID() {
      Object ref = this.studyID_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.studyID_ = s;
        return s;
      }
    }

    public ByteString getStudyIDBytes() {
      Object ref = this.studyID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.studyID_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public String getFileID() {
      Object ref = this.fileID_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.fileID_ = s;
        return s;
      }
    }

    public ByteString getFileIDBytes() {
      Object ref = this.fileID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.fileID_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      } else if (isInitialized == 0) {
        return false;
      } else {
        this.memoizedIsInitialized = 1;
        return true;
      }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      if (!this.getMeasurementIDBytes().isEmpty()) {
        writeString(output, 1, this.measurementID_);
      }

      if (!this.getMeasurementDataIDBytes().isEmpty()) {
        writeString(output, 2, this.measurementDataID_);
      }

      if (!this.getCmdBytes().isEmpty()) {
        writeString(output, 3, this.cmd_);
      }

      if (!this.getModeBytes().isEmpty()) {
        writeString(output, 4, this.mode_);
      }

      for(int i = 0; i < this.tasks_.size(); ++i) {
        writeString(output, 5, this.tasks_.getRaw(i));
      }

      if (!this.getOrganizationIDBytes().isEmpty()) {
        writeString(output, 6, this.organizationID_);
      }

      if (!this.getUserIDBytes().isEmpty()) {
        writeString(output, 7, this.userID_);
      }

      if (!this.getStudyIDBytes().isEmpty()) {
        writeString(output, 8, this.studyID_);
      }

      if (!this.getFileIDBytes().isEmpty()) {
        writeString(output, 9, this.fileID_);
      }

      this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;
        if (!this.getMeasurementIDBytes().isEmpty()) {
          size += computeStringSize(1, this.measurementID_);
        }

        if (!this.getMeasurementDataIDBytes().isEmpty()) {
          size += computeStringSize(2, this.measurementDataID_);
        }

        if (!this.getCmdBytes().isEmpty()) {
          size += computeStringSize(3, this.cmd_);
        }

        if (!this.getModeBytes().isEmpty()) {
          size += computeStringSize(4, this.mode_);
        }

        int dataSize = 0;

        for(int i = 0; i < this.tasks_.size(); ++i) {
          dataSize += computeStringSizeNoTag(this.tasks_.getRaw(i));
        }

        size += dataSize;
        size += 1 * this.getTasksList().size();
        if (!this.getOrganizationIDBytes().isEmpty()) {
          size += computeStringSize(6, this.organizationID_);
        }

        if (!this.getUserIDBytes().isEmpty()) {
          size += computeStringSize(7, this.userID_);
        }

        if (!this.getStudyIDBytes().isEmpty()) {
          size += computeStringSize(8, this.studyID_);
        }

        if (!this.getFileIDBytes().isEmpty()) {
          size += computeStringSize(9, this.fileID_);
        }

        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }
    }

    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof Task)) {
        return super.equals(obj);
      } else {
        Task other = (Task)obj;
        boolean result = true;
        result = result && this.getMeasurementID().equals(other.getMeasurementID());
        result = result && this.getMeasurementDataID().equals(other.getMeasurementDataID());
        result = result && this.getCmd().equals(other.getCmd());
        result = result && this.getMode().equals(other.getMode());
        result = result && this.getTasksList().equals(other.getTasksList());
        result = result && this.getOrganizationID().equals(other.getOrganizationID());
        result = result && this.getUserID().equals(other.getUserID());
        result = result && this.getStudyID().equals(other.getStudyID());
        result = result && this.getFileID().equals(other.getFileID());
        result = result && this.unknownFields.equals(other.unknownFields);
        return result;
      }
    }

    public int hashCode() {
      if (this.memoizedHashCode != 0) {
        return this.memoizedHashCode;
      } else {
        int hash = 41;
        hash = hash * 19 + getDescriptor().hashCode();
        hash = hash * 37 + 1;
        hash = hash * 53 + this.getMeasurementID().hashCode();
        hash = hash * 37 + 2;
        hash = hash * 53 + this.getMeasurementDataID().hashCode();
        hash = hash * 37 + 3;
        hash = hash * 53 + this.getCmd().hashCode();
        hash = hash * 37 + 4;
        hash = hash * 53 + this.getMode().hashCode();
        if (this.getTasksCount() > 0) {
          hash = hash * 37 + 5;
          hash = hash * 53 + this.getTasksList().hashCode();
        }

        hash = hash * 37 + 6;
        hash = hash * 53 + this.getOrganizationID().hashCode();
        hash = hash * 37 + 7;
        hash = hash * 53 + this.getUserID().hashCode();
        hash = hash * 37 + 8;
        hash = hash * 53 + this.getStudyID().hashCode();
        hash = hash * 37 + 9;
        hash = hash * 53 + this.getFileID().hashCode();
        hash = hash * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }
    }

    public static Task parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Task parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Task parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Task parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Task parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Task parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Task parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Task parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Task parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static Task parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Task parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Task parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
      return newBuilder();
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(Task prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    protected Builder newBuilderForType(BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    public static Task getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<Task> parser() {
      return PARSER;
    }

    public Parser<Task> getParserForType() {
      return PARSER;
    }

    public Task getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TaskOrBuilder {
      private int bitField0_;
      private Object measurementID_;
      private Object measurementDataID_;
      private Object cmd_;
      private Object mode_;
      private LazyStringList tasks_;
      private Object organizationID_;
      private Object userID_;
      private Object studyID_;
      private Object fileID_;

      public static final Descriptor getDescriptor() {
        return Internal.internal_static_dfx_internal_Task_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Internal.internal_static_dfx_internal_Task_fieldAccessorTable.ensureFieldAccessorsInitialized(Task.class, Builder.class);
      }

      private Builder() {
        this.measurementID_ = "";
        this.measurementDataID_ = "";
        this.cmd_ = "";
        this.mode_ = "";
        this.tasks_ = LazyStringArrayList.EMPTY;
        this.organizationID_ = "";
        this.userID_ = "";
        this.studyID_ = "";
        this.fileID_ = "";
        this.maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        this.measurementID_ = "";
        this.measurementDataID_ = "";
        this.cmd_ = "";
        this.mode_ = "";
        this.tasks_ = LazyStringArrayList.EMPTY;
        this.organizationID_ = "";
        this.userID_ = "";
        this.studyID_ = "";
        this.fileID_ = "";
        this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (alwaysUseFieldBuilders) {
        }

      }

      public Builder clear() {
        super.clear();
        this.measurementID_ = "";
        this.measurementDataID_ = "";
        this.cmd_ = "";
        this.mode_ = "";
        this.tasks_ = LazyStringArrayList.EMPTY;
        this.bitField0_ &= -17;
        this.organizationID_ = "";
        this.userID_ = "";
        this.studyID_ = "";
        this.fileID_ = "";
        return this;
      }

      public Descriptor getDescriptorForType() {
        return Internal.internal_static_dfx_internal_Task_descriptor;
      }

      public Task getDefaultInstanceForType() {
        return Task.getDefaultInstance();
      }

      public Task build() {
        Task result = this.buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        } else {
          return result;
        }
      }

      public Task buildPartial() {
        Task result = new Task(this);
        int from_bitField0_ = this.bitField0_;
        result.measurementID_ = this.measurementID_;
        result.measurementDataID_ = this.measurementDataID_;
        result.cmd_ = this.cmd_;
        result.mode_ = this.mode_;
        if ((this.bitField0_ & 16) == 16) {
          this.tasks_ = this.tasks_.getUnmodifiableView();
          this.bitField0_ &= -17;
        }

        result.tasks_ = this.tasks_;
        result.organizationID_ = this.organizationID_;
        result.userID_ = this.userID_;
        result.studyID_ = this.studyID_;
        result.fileID_ = this.fileID_;
        result.bitField0_ = 0;
        this.onBuilt();
        return result;
      }

      public Builder clone() {
        return super.clone();
      }

      public Builder setField(FieldDescriptor field, Object value) {
        return super.setField(field, value);
      }

      public Builder clearField(FieldDescriptor field) {
        return super.clearField(field);
      }

      public Builder clearOneof(OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }

      public Builder addRepeatedField(FieldDescriptor field, Object value) {
        return super.addRepeatedField(field, value);
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof Task) {
          return this.mergeFrom((Task)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Task other) {
        if (other == Task.getDefaultInstance()) {
          return this;
        } else {
          if (!other.getMeasurementID().isEmpty()) {
            this.measurementID_ = other.measurementID_;
            this.onChanged();
          }

          if (!other.getMeasurementDataID().isEmpty()) {
            this.measurementDataID_ = other.measurementDataID_;
            this.onChanged();
          }

          if (!other.getCmd().isEmpty()) {
            this.cmd_ = other.cmd_;
            this.onChanged();
          }

          if (!other.getMode().isEmpty()) {
            this.mode_ = other.mode_;
            this.onChanged();
          }

          if (!other.tasks_.isEmpty()) {
            if (this.tasks_.isEmpty()) {
              this.tasks_ = other.tasks_;
              this.bitField0_ &= -17;
            } else {
              this.ensureTasksIsMutable();
              this.tasks_.addAll(other.tasks_);
            }

            this.onChanged();
          }

          if (!other.getOrganizationID().isEmpty()) {
            this.organizationID_ = other.organizationID_;
            this.onChanged();
          }

          if (!other.getUserID().isEmpty()) {
            this.userID_ = other.userID_;
            this.onChanged();
          }

          if (!other.getStudyID().isEmpty()) {
            this.studyID_ = other.studyID_;
            this.onChanged();
          }

          if (!other.getFileID().isEmpty()) {
            this.fileID_ = other.fileID_;
            this.onChanged();
          }

          this.mergeUnknownFields(other.unknownFields);
          this.onChanged();
          return this;
        }
      }

      public final boolean isInitialized() {
        return true;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        Task parsedMessage = null;

        try {
          parsedMessage = Task.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (Task)e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            this.mergeFrom(parsedMessage);
          }

        }

        return this;
      }

      public String getMeasurementID() {
        Object ref = this.measurementID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.measurementID_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getMeasurementIDBytes() {
        Object ref = this.measurementID_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.measurementID_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setMeasurementID(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.measurementID_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearMeasurementID() {
        this.measurementID_ = Task.getDefaultInstance().getMeasurementID();
        this.onChanged();
        return this;
      }

      public Builder setMeasurementIDBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.measurementID_ = value;
          this.onChanged();
          return this;
        }
      }

      public String getMeasurementDataID() {
        Object ref = this.measurementDataID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.measurementDataID_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getMeasurementDataIDBytes() {
        Object ref = this.measurementDataID_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.measurementDataID_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setMeasurementDataID(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.measurementDataID_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearMeasurementDataID() {
        this.measurementDataID_ = Task.getDefaultInstance().getMeasurementDataID();
        this.onChanged();
        return this;
      }

      public Builder setMeasurementDataIDBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.measurementDataID_ = value;
          this.onChanged();
          return this;
        }
      }

      public String getCmd() {
        Object ref = this.cmd_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.cmd_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getCmdBytes() {
        Object ref = this.cmd_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.cmd_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setCmd(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.cmd_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearCmd() {
        this.cmd_ = Task.getDefaultInstance().getCmd();
        this.onChanged();
        return this;
      }

      public Builder setCmdBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.cmd_ = value;
          this.onChanged();
          return this;
        }
      }

      public String getMode() {
        Object ref = this.mode_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.mode_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getModeBytes() {
        Object ref = this.mode_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.mode_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setMode(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.mode_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearMode() {
        this.mode_ = Task.getDefaultInstance().getMode();
        this.onChanged();
        return this;
      }

      public Builder setModeBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.mode_ = value;
          this.onChanged();
          return this;
        }
      }

      private void ensureTasksIsMutable() {
        if ((this.bitField0_ & 16) != 16) {
          this.tasks_ = new LazyStringArrayList(this.tasks_);
          this.bitField0_ |= 16;
        }

      }

      public ProtocolStringList getTasksList() {
        return this.tasks_.getUnmodifiableView();
      }

      public int getTasksCount() {
        return this.tasks_.size();
      }

      public String getTasks(int index) {
        return this.tasks_.get(index);
      }

      public ByteString getTasksBytes(int index) {
        return this.tasks_.getByteString(index);
      }

      public Builder setTasks(int index, String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.ensureTasksIsMutable();
          this.tasks_.set(index, value);
          this.onChanged();
          return this;
        }
      }

      public Builder addTasks(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.ensureTasksIsMutable();
          this.tasks_.add(value);
          this.onChanged();
          return this;
        }
      }

      public Builder addAllTasks(Iterable<String> values) {
        this.ensureTasksIsMutable();
        addAll(values, this.tasks_);
        this.onChanged();
        return this;
      }

      public Builder clearTasks() {
        this.tasks_ = LazyStringArrayList.EMPTY;
        this.bitField0_ &= -17;
        this.onChanged();
        return this;
      }

      public Builder addTasksBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.ensureTasksIsMutable();
          this.tasks_.add(value);
          this.onChanged();
          return this;
        }
      }

      public String getOrganizationID() {
        Object ref = this.organizationID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.organizationID_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getOrganizationIDBytes() {
        Object ref = this.organizationID_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.organizationID_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setOrganizationID(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.organizationID_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearOrganizationID() {
        this.organizationID_ = Task.getDefaultInstance().getOrganizationID();
        this.onChanged();
        return this;
      }

      public Builder setOrganizationIDBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.organizationID_ = value;
          this.onChanged();
          return this;
        }
      }

      public String getUserID() {
        Object ref = this.userID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.userID_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getUserIDBytes() {
        Object ref = this.userID_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.userID_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setUserID(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.userID_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearUserID() {
        this.userID_ = Task.getDefaultInstance().getUserID();
        this.onChanged();
        return this;
      }

      public Builder setUserIDBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.userID_ = value;
          this.onChanged();
          return this;
        }
      }

      public String getStudyID() {
        Object ref = this.studyID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.studyID_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getStudyIDBytes() {
        Object ref = this.studyID_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.studyID_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setStudyID(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.studyID_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearStudyID() {
        this.studyID_ = Task.getDefaultInstance().getStudyID();
        this.onChanged();
        return this;
      }

      public Builder setStudyIDBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.studyID_ = value;
          this.onChanged();
          return this;
        }
      }

      public String getFileID() {
        Object ref = this.fileID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.fileID_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getFileIDBytes() {
        Object ref = this.fileID_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.fileID_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setFileID(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.fileID_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearFileID() {
        this.fileID_ = Task.getDefaultInstance().getFileID();
        this.onChanged();
        return this;
      }

      public Builder setFileIDBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.fileID_ = value;
          this.onChanged();
          return this;
        }
      }

      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
        return super.setUnknownFieldsProto3(unknownFields);
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }
  }

  public interface ResultsOrBuilder extends MessageOrBuilder {
    String getMeasurementID();

    ByteString getMeasurementIDBytes();

    String getMeasurementDataID();

    ByteString getMeasurementDataIDBytes();

    String getMeasurementResultID();

    ByteString getMeasurementResultIDBytes();

    int getMultiplier();

    int getChannelsCount();

    boolean containsChannels(String key);

    @Deprecated
    Map<String, Results.Channel> getChannels();

    Map<String, Results.Channel> getChannelsMap();

    Results.Channel getChannelsOrDefault(String key, Results.Channel defaultValue);

    Results.Channel getChannelsOrThrow(String key);

    boolean hasError();

    Error getError();

    ErrorOrBuilder getErrorOrBuilder();

    boolean hasSignals();

    Struct getSignals();

    StructOrBuilder getSignalsOrBuilder();

    ByteString getPayload();

    int getMajorVersion();

    int getMinorVersion();

    int getPatchVersion();
  }

  public static final class Results extends GeneratedMessageV3 implements ResultsOrBuilder {
    private static final long serialVersionUID = 0L;
    private int bitField0_;
    public static final int MEASUREMENTID_FIELD_NUMBER = 1;
    private volatile Object measurementID_;
    public static final int MEASUREMENTDATAID_FIELD_NUMBER = 2;
    private volatile Object measurementDataID_;
    public static final int MEASUREMENTRESULTID_FIELD_NUMBER = 3;
    private volatile Object measurementResultID_;
    public static final int MULTIPLIER_FIELD_NUMBER = 4;
    private int multiplier_;
    public static final int CHANNELS_FIELD_NUMBER = 5;
    private MapField<String, Channel> channels_;
    public static final int ERROR_FIELD_NUMBER = 6;
    private Error error_;
    public static final int SIGNALS_FIELD_NUMBER = 7;
    private Struct signals_;
    public static final int PAYLOAD_FIELD_NUMBER = 8;
    private ByteString payload_;
    public static final int MAJORVERSION_FIELD_NUMBER = 9;
    private int majorVersion_;
    public static final int MINORVERSION_FIELD_NUMBER = 10;
    private int minorVersion_;
    public static final int PATCHVERSION_FIELD_NUMBER = 11;
    private int patchVersion_;
    private byte memoizedIsInitialized;
    private static final Results DEFAULT_INSTANCE = new Results();
    private static final Parser<Results> PARSER = new AbstractParser<Results>() {
      public Results parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new Results(input, extensionRegistry);
      }
    };

    private Results(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
    }

    private Results() {
      this.memoizedIsInitialized = -1;
      this.measurementID_ = "";
      this.measurementDataID_ = "";
      this.measurementResultID_ = "";
      this.multiplier_ = 0;
      this.payload_ = ByteString.EMPTY;
      this.majorVersion_ = 0;
      this.minorVersion_ = 0;
      this.patchVersion_ = 0;
    }

    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    private Results(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      } else {
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

        try {
          boolean done = false;

          while(true) {
            while(!done) {
              int tag = input.readTag();
              Error.Builder errorSubBuilder;
              Struct.Builder signalsSubBuilder;
              switch(tag) {
              case 0:
                done = true;
                break;
              case 10:
                this.measurementID_ = input.readStringRequireUtf8();
                break;
              case 18:
                this.measurementDataID_ = input.readStringRequireUtf8();
                break;
              case 26:
                this.measurementResultID_ = input.readStringRequireUtf8();
                break;
              case 32:
                this.multiplier_ = input.readUInt32();
                break;
              case 42:
                if ((mutable_bitField0_ & 16) != 16) {
                  this.channels_ = MapField.newMapField(ChannelsDefaultEntryHolder.defaultEntry);
                  mutable_bitField0_ |= 16;
                }

                MapEntry<String, Channel> channels__ = input.readMessage(ChannelsDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                this.channels_.getMutableMap().put(channels__.getKey(), channels__.getValue());
                break;
              case 50:
                errorSubBuilder = null;
                if (this.error_ != null) {
                  errorSubBuilder = this.error_.toBuilder();
                }

                this.error_ = input.readMessage(Error.parser(), extensionRegistry);
                if (errorSubBuilder != null) {
                  errorSubBuilder.mergeFrom(this.error_);
                  this.error_ = errorSubBuilder.buildPartial();
                }
                break;
              case 58:
                signalsSubBuilder = null;
                if (this.signals_ != null) {
                  signalsSubBuilder = this.signals_.toBuilder();
                }

                this.signals_ = input.readMessage(Struct.parser(), extensionRegistry);
                if (signalsSubBuilder != null) {
                  signalsSubBuilder.mergeFrom(this.signals_);
                  this.signals_ = signalsSubBuilder.buildPartial();
                }
                break;
              case 66:
                this.payload_ = input.readBytes();
                break;
              case 72:
                this.majorVersion_ = input.readUInt32();
                break;
              case 80:
                this.minorVersion_ = input.readUInt32();
                break;
              case 88:
                this.patchVersion_ = input.readUInt32();
                break;
              default:
                if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                  done = true;
                }
              }
            }

            return;
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
        } finally {
          this.unknownFields = unknownFields.build();
          this.makeExtensionsImmutable();
        }

      }
    }

    public static final Descriptor getDescriptor() {
      return Internal.internal_static_dfx_internal_Results_descriptor;
    }

    protected MapField internalGetMapField(int number) {
      switch(number) {
      case 5:
        return this.internalGetChannels();
      default:
        throw new RuntimeException("Invalid map field number: " + number);
      }
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return Internal.internal_static_dfx_internal_Results_fieldAccessorTable.ensureFieldAccessorsInitialized(Results.class, Builder.class);
    }

    public String getMeasurementID() {
      Object ref = this.measurementID_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.measurementID_ = s;
        return s;
      }
    }

    public ByteString getMeasurementIDBytes() {
      Object ref = this.measurementID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.measurementID_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public String getMeasurementDataID() {
      Object ref = this.measurementDataID_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.measurementDataID_ = s;
        return s;
      }
    }

    public ByteString getMeasurementDataIDBytes() {
      Object ref = this.measurementDataID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.measurementDataID_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public String getMeasurementResultID() {
      Object ref = this.measurementResultID_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.measurementResultID_ = s;
        return s;
      }
    }

    public ByteString getMeasurementResultIDBytes() {
      Object ref = this.measurementResultID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.measurementResultID_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    public int getMultiplier() {
      return this.multiplier_;
    }

    private MapField<String, Channel> internalGetChannels() {
      return this.channels_ == null ? MapField.emptyMapField(ChannelsDefaultEntryHolder.defaultEntry) : this.channels_;
    }

    public int getChannelsCount() {
      return this.internalGetChannels().getMap().size();
    }

    public boolean containsChannels(String key) {
      if (key == null) {
        throw new NullPointerException();
      } else {
        return this.internalGetChannels().getMap().containsKey(key);
      }
    }

    @Deprecated
    public Map<String, Channel> getChannels() {
      return this.getChannelsMap();
    }

    public Map<String, Channel> getChannelsMap() {
      return this.internalGetChannels().getMap();
    }

    public Channel getChannelsOrDefault(String key, Channel defaultValue) {
      if (key == null) {
        throw new NullPointerException();
      } else {
        Map<String, Channel> map = this.internalGetChannels().getMap();
        return map.containsKey(key) ? map.get(key) : defaultValue;
      }
    }

    public Channel getChannelsOrThrow(String key) {
      if (key == null) {
        throw new NullPointerException();
      } else {
        Map<String, Channel> map = this.internalGetChannels().getMap();
        if (!map.containsKey(key)) {
          throw new IllegalArgumentException();
        } else {
          return map.get(key);
        }
      }
    }

    public boolean hasError() {
      return this.error_ != null;
    }

    public Error getError() {
      return this.error_ == null ? Error.getDefaultInstance() : this.error_;
    }

    public ErrorOrBuilder getErrorOrBuilder() {
      return this.getError();
    }

    public boolean hasSignals() {
      return this.signals_ != null;
    }

    public Struct getSignals() {
      return this.signals_ == null ? Struct.getDefaultInstance() : this.signals_;
    }

    public StructOrBuilder getSignalsOrBuilder() {
      return this.getSignals();
    }

    public ByteString getPayload() {
      return this.payload_;
    }

    public int getMajorVersion() {
      return this.majorVersion_;
    }

    public int getMinorVersion() {
      return this.minorVersion_;
    }

    public int getPatchVersion() {
      return this.patchVersion_;
    }

    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      } else if (isInitialized == 0) {
        return false;
      } else {
        this.memoizedIsInitialized = 1;
        return true;
      }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      if (!this.getMeasurementIDBytes().isEmpty()) {
        writeString(output, 1, this.measurementID_);
      }

      if (!this.getMeasurementDataIDBytes().isEmpty()) {
        writeString(output, 2, this.measurementDataID_);
      }

      if (!this.getMeasurementResultIDBytes().isEmpty()) {
        writeString(output, 3, this.measurementResultID_);
      }

      if (this.multiplier_ != 0) {
        output.writeUInt32(4, this.multiplier_);
      }

      serializeStringMapTo(output, this.internalGetChannels(), ChannelsDefaultEntryHolder.defaultEntry, 5);
      if (this.error_ != null) {
        output.writeMessage(6, this.getError());
      }

      if (this.signals_ != null) {
        output.writeMessage(7, this.getSignals());
      }

      if (!this.payload_.isEmpty()) {
        output.writeBytes(8, this.payload_);
      }

      if (this.majorVersion_ != 0) {
        output.writeUInt32(9, this.majorVersion_);
      }

      if (this.minorVersion_ != 0) {
        output.writeUInt32(10, this.minorVersion_);
      }

      if (this.patchVersion_ != 0) {
        output.writeUInt32(11, this.patchVersion_);
      }

      this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;
        if (!this.getMeasurementIDBytes().isEmpty()) {
          size += computeStringSize(1, this.measurementID_);
        }

        if (!this.getMeasurementDataIDBytes().isEmpty()) {
          size += computeStringSize(2, this.measurementDataID_);
        }

        if (!this.getMeasurementResultIDBytes().isEmpty()) {
          size += computeStringSize(3, this.measurementResultID_);
        }

        if (this.multiplier_ != 0) {
          size += CodedOutputStream.computeUInt32Size(4, this.multiplier_);
        }

        Iterator<Map.Entry<String, Channel>> iterator = this.internalGetChannels().getMap().entrySet().iterator();

        while(iterator.hasNext()) {
          Map.Entry<String, Channel> entry = iterator.next();
          MapEntry<String, Channel> channels__ = ChannelsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build();
          size += CodedOutputStream.computeMessageSize(5, channels__);
        }

        if (this.error_ != null) {
          size += CodedOutputStream.computeMessageSize(6, this.getError());
        }

        if (this.signals_ != null) {
          size += CodedOutputStream.computeMessageSize(7, this.getSignals());
        }

        if (!this.payload_.isEmpty()) {
          size += CodedOutputStream.computeBytesSize(8, this.payload_);
        }

        if (this.majorVersion_ != 0) {
          size += CodedOutputStream.computeUInt32Size(9, this.majorVersion_);
        }

        if (this.minorVersion_ != 0) {
          size += CodedOutputStream.computeUInt32Size(10, this.minorVersion_);
        }

        if (this.patchVersion_ != 0) {
          size += CodedOutputStream.computeUInt32Size(11, this.patchVersion_);
        }

        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }
    }

    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof Results)) {
        return super.equals(obj);
      } else {
        Results other = (Results)obj;
        boolean result = true;
        result = result && this.getMeasurementID().equals(other.getMeasurementID());
        result = result && this.getMeasurementDataID().equals(other.getMeasurementDataID());
        result = result && this.getMeasurementResultID().equals(other.getMeasurementResultID());
        result = result && this.getMultiplier() == other.getMultiplier();
        result = result && this.internalGetChannels().equals(other.internalGetChannels());
        result = result && this.hasError() == other.hasError();
        if (this.hasError()) {
          result = result && this.getError().equals(other.getError());
        }

        result = result && this.hasSignals() == other.hasSignals();
        if (this.hasSignals()) {
          result = result && this.getSignals().equals(other.getSignals());
        }

        result = result && this.getPayload().equals(other.getPayload());
        result = result && this.getMajorVersion() == other.getMajorVersion();
        result = result && this.getMinorVersion() == other.getMinorVersion();
        result = result && this.getPatchVersion() == other.getPatchVersion();
        result = result && this.unknownFields.equals(other.unknownFields);
        return result;
      }
    }

    public int hashCode() {
      if (this.memoizedHashCode != 0) {
        return this.memoizedHashCode;
      } else {
        int hash = 41;
        hash = hash * 19 + getDescriptor().hashCode();
        hash = hash * 37 + 1;
        hash = hash * 53 + this.getMeasurementID().hashCode();
        hash = hash * 37 + 2;
        hash = hash * 53 + this.getMeasurementDataID().hashCode();
        hash = hash * 37 + 3;
        hash = hash * 53 + this.getMeasurementResultID().hashCode();
        hash = hash * 37 + 4;
        hash = hash * 53 + this.getMultiplier();
        if (!this.internalGetChannels().getMap().isEmpty()) {
          hash = hash * 37 + 5;
          hash = hash * 53 + this.internalGetChannels().hashCode();
        }

        if (this.hasError()) {
          hash = hash * 37 + 6;
          hash = hash * 53 + this.getError().hashCode();
        }

        if (this.hasSignals()) {
          hash = hash * 37 + 7;
          hash = hash * 53 + this.getSignals().hashCode();
        }

        hash = hash * 37 + 8;
        hash = hash * 53 + this.getPayload().hashCode();
        hash = hash * 37 + 9;
        hash = hash * 53 + this.getMajorVersion();
        hash = hash * 37 + 10;
        hash = hash * 53 + this.getMinorVersion();
        hash = hash * 37 + 11;
        hash = hash * 53 + this.getPatchVersion();
        hash = hash * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }
    }

    public static Results parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Results parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Results parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Results parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Results parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Results parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Results parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Results parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Results parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static Results parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Results parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Results parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
      return newBuilder();
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(Results prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    protected Builder newBuilderForType(BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    public static Results getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<Results> parser() {
      return PARSER;
    }

    public Parser<Results> getParserForType() {
      return PARSER;
    }

    public Results getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    public interface ChannelOrBuilder extends MessageOrBuilder {
      List<Integer> getDataList();

      int getDataCount();

      int getData(int index);

      String getChannel();

      ByteString getChannelBytes();
    }

    public static final class Channel extends GeneratedMessageV3 implements ChannelOrBuilder {
      private static final long serialVersionUID = 0L;
      private int bitField0_;
      public static final int DATA_FIELD_NUMBER = 1;
      private List<Integer> data_;
      private int dataMemoizedSerializedSize = -1;
      public static final int CHANNEL_FIELD_NUMBER = 2;
      private volatile Object channel_;
      private byte memoizedIsInitialized;
      private static final Channel DEFAULT_INSTANCE = new Channel();
      private static final Parser<Channel> PARSER = new AbstractParser<Channel>() {
        public Channel parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return new Channel(input, extensionRegistry);
        }
      };

      private Channel(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
      }

      private Channel() {
        this.memoizedIsInitialized = -1;
        this.data_ = Collections.emptyList();
        this.channel_ = "";
      }

      public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
      }

      private Channel(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
          throw new NullPointerException();
        } else {
          int mutable_bitField0_ = 0;
          UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

          try {
            boolean done = false;

            while(true) {
              while(!done) {
                int tag = input.readTag();
                int limit;
                switch(tag) {
                case 0:
                  done = true;
                  break;
                case 8:
                  if ((mutable_bitField0_ & 1) != 1) {
                    this.data_ = new ArrayList<>();
                    mutable_bitField0_ |= 1;
                  }

                  this.data_.add(input.readSInt32());
                  break;
                case 10:
                  // packed encoding of the repeated data field
                  limit = input.pushLimit(input.readRawVarint32());
                  if ((mutable_bitField0_ & 1) != 1 && input.getBytesUntilLimit() > 0) {
                    this.data_ = new ArrayList<>();
                    mutable_bitField0_ |= 1;
                  }

                  while(input.getBytesUntilLimit() > 0) {
                    this.data_.add(input.readSInt32());
                  }

                  input.popLimit(limit);
                  break;
                case 18:
                  this.channel_ = input.readStringRequireUtf8();
                  break;
                default:
                  if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                    done = true;
                  }
                }
              }

              return;
            }
          } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
          } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
          } finally {
            if ((mutable_bitField0_ & 1) == 1) {
              this.data_ = Collections.unmodifiableList(this.data_);
            }

            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
          }

        }
      }

      public static final Descriptor getDescriptor() {
        return Internal.internal_static_dfx_internal_Results_Channel_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Internal.internal_static_dfx_internal_Results_Channel_fieldAccessorTable.ensureFieldAccessorsInitialized(Channel.class, Builder.class);
      }

      public List<Integer> getDataList() {
        return this.data_;
      }

      public int getDataCount() {
        return this.data_.size();
      }

      public int getData(int index) {
        return this.data_.get(index);
      }

      public String getChannel() {
        Object ref = this.channel_;
        if (ref instanceof String) {
          return (String)ref;
        } else {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.channel_ = s;
          return s;
        }
      }

      public ByteString getChannelBytes() {
        Object ref = this.channel_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.channel_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
          return true;
        } else if (isInitialized == 0) {
          return false;
        } else {
          this.memoizedIsInitialized = 1;
          return true;
        }
      }

      public void writeTo(CodedOutputStream output) throws IOException {
        this.getSerializedSize();
        if (this.getDataList().size() > 0) {
          output.writeUInt32NoTag(10);
          output.writeUInt32NoTag(this.dataMemoizedSerializedSize);
        }

        for(int i = 0; i < this.data_.size(); ++i) {
          output.writeSInt32NoTag(this.data_.get(i));
        }

        if (!this.getChannelBytes().isEmpty()) {
          writeString(output, 2, this.channel_);
        }

        this.unknownFields.writeTo(output);
      }

      public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
          return size;
        } else {
          int dataSize = 0;

          for(int i = 0; i < this.data_.size(); ++i) {
            dataSize += CodedOutputStream.computeSInt32SizeNoTag(this.data_.get(i));
          }

          size = 0 + dataSize;
          if (!this.getDataList().isEmpty()) {
            size = size + 1 + CodedOutputStream.computeInt32SizeNoTag(dataSize);
          }

          this.dataMemoizedSerializedSize = dataSize;
          if (!this.getChannelBytes().isEmpty()) {
            size += computeStringSize(2, this.channel_);
          }

          size += this.unknownFields.getSerializedSize();
          this.memoizedSize = size;
          return size;
        }
      }

      public boolean equals(Object obj) {
        if (obj == this) {
          return true;
        } else if (!(obj instanceof Channel)) {
          return super.equals(obj);
        } else {
          Channel other = (Channel)obj;
          boolean result = true;
          result = result && this.getDataList().equals(other.getDataList());
          result = result && this.getChannel().equals(other.getChannel());
          result = result && this.unknownFields.equals(other.unknownFields);
          return result;
        }
      }

      public int hashCode() {
        if (this.memoizedHashCode != 0) {
          return this.memoizedHashCode;
        } else {
          int hash = 41;
          hash = hash * 19 + getDescriptor().hashCode();
          if (this.getDataCount() > 0) {
            hash = hash * 37 + 1;
            hash = hash * 53 + this.getDataList().hashCode();
          }

          hash = hash * 37 + 2;
          hash = hash * 53 + this.getChannel().hashCode();
          hash = hash * 29 + this.unknownFields.hashCode();
          this.memoizedHashCode = hash;
          return hash;
        }
      }

      public static Channel parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static Channel parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static Channel parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static Channel parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static Channel parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static Channel parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static Channel parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static Channel parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static Channel parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static Channel parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static Channel parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static Channel parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Builder newBuilderForType() {
        return newBuilder();
      }

      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }

      public static Builder newBuilder(Channel prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
      }

      protected Builder newBuilderForType(BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }

      public static Channel getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      public static Parser<Channel> parser() {
        return PARSER;
      }

      public Parser<Channel> getParserForType() {
        return PARSER;
      }

      public Channel getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
      }

      public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ChannelOrBuilder {
        private int bitField0_;
        private List<Integer> data_;
        private Object channel_;

        public static final Descriptor getDescriptor() {
          return Internal.internal_static_dfx_internal_Results_Channel_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
          return Internal.internal_static_dfx_internal_Results_Channel_fieldAccessorTable.ensureFieldAccessorsInitialized(Channel.class, Builder.class);
        }

        private Builder() {
          this.data_ = Collections.emptyList();
          this.channel_ = "";
          this.maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
          super(parent);
          this.data_ = Collections.emptyList();
          this.channel_ = "";
          this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
          if (alwaysUseFieldBuilders) {
          }

        }

        public Builder clear() {
          super.clear();
          this.data_ = Collections.emptyList();
          this.bitField0_ &= -2;
          this.channel_ = "";
          return this;
        }

        public Descriptor getDescriptorForType() {
          return Internal.internal_static_dfx_internal_Results_Channel_descriptor;
        }

        public Channel getDefaultInstanceForType() {
          return Channel.getDefaultInstance();
        }

        public Channel build() {
          Channel result = this.buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          } else {
            return result;
          }
        }

        public Channel buildPartial() {
          Channel result = new Channel(this);
          if ((this.bitField0_ & 1) == 1) {
            this.data_ = Collections.unmodifiableList(this.data_);
            this.bitField0_ &= -2;
          }

          result.data_ = this.data_;
          result.channel_ = this.channel_;
          result.bitField0_ = 0;
          this.onBuilt();
          return result;
        }

        public Builder clone() {
          return super.clone();
        }

        public Builder setField(FieldDescriptor field, Object value) {
          return super.setField(field, value);
        }

        public Builder clearField(FieldDescriptor field) {
          return super.clearField(field);
        }

        public Builder clearOneof(OneofDescriptor oneof) {
          return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
          return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(FieldDescriptor field, Object value) {
          return super.addRepeatedField(field, value);
        }

        public Builder mergeFrom(Message other) {
          if (other instanceof Channel) {
            return this.mergeFrom((Channel)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        public Builder mergeFrom(Channel other) {
          if (other == Channel.getDefaultInstance()) {
            return this;
          } else {
            if (!other.data_.isEmpty()) {
              if (this.data_.isEmpty()) {
                this.data_ = other.data_;
                this.bitField0_ &= -2;
              } else {
                this.ensureDataIsMutable();
                this.data_.addAll(other.data_);
              }

              this.onChanged();
            }

            if (!other.getChannel().isEmpty()) {
              this.channel_ = other.channel_;
              this.onChanged();
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
          }
        }

        public final boolean isInitialized() {
          return true;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          Channel parsedMessage = null;

          try {
            parsedMessage = Channel.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Channel)e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              this.mergeFrom(parsedMessage);
            }

          }

          return this;
        }

        private void ensureDataIsMutable() {
          if ((this.bitField0_ & 1) != 1) {
            this.data_ = new ArrayList<>(this.data_);
            this.bitField0_ |= 1;
          }

        }

        public List<Integer> getDataList() {
          return Collections.unmodifiableList(this.data_);
        }

        public int getDataCount() {
          return this.data_.size();
        }

        public int getData(int index) {
          return this.data_.get(index);
        }

        public Builder setData(int index, int value) {
          this.ensureDataIsMutable();
          this.data_.set(index, value);
          this.onChanged();
          return this;
        }

        public Builder addData(int value) {
          this.ensureDataIsMutable();
          this.data_.add(value);
          this.onChanged();
          return this;
        }

        public Builder addAllData(Iterable<? extends Integer> values) {
          this.ensureDataIsMutable();
          addAll(values, this.data_);
          this.onChanged();
          return this;
        }

        public Builder clearData() {
          this.data_ = Collections.emptyList();
          this.bitField0_ &= -2;
          this.onChanged();
          return this;
        }

        public String getChannel() {
          Object ref = this.channel_;
          if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.channel_ = s;
            return s;
          } else {
            return (String)ref;
          }
        }

        public ByteString getChannelBytes() {
          Object ref = this.channel_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.channel_ = b;
            return b;
          } else {
            return (ByteString)ref;
          }
        }

        public Builder setChannel(String value) {
          if (value == null) {
            throw new NullPointerException();
          } else {
            this.channel_ = value;
            this.onChanged();
            return this;
          }
        }

        public Builder clearChannel() {
          this.channel_ = Channel.getDefaultInstance().getChannel();
          this.onChanged();
          return this;
        }

        public Builder setChannelBytes(ByteString value) {
          if (value == null) {
            throw new NullPointerException();
          } else {
            checkByteStringIsUtf8(value);
            this.channel_ = value;
            this.onChanged();
            return this;
          }
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
          return super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
          return super.mergeUnknownFields(unknownFields);
        }
      }
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ResultsOrBuilder {
      private int bitField0_;
      private Object measurementID_;
      private Object measurementDataID_;
      private Object measurementResultID_;
      private int multiplier_;
      private MapField<String, Channel> channels_;
      private Error error_;
      private SingleFieldBuilderV3<Error, Error.Builder, ErrorOrBuilder> errorBuilder_;
      private Struct signals_;
      private SingleFieldBuilderV3<Struct, Struct.Builder, StructOrBuilder> signalsBuilder_;
      private ByteString payload_;
      private int majorVersion_;
      private int minorVersion_;
      private int patchVersion_;

      public static final Descriptor getDescriptor() {
        return Internal.internal_static_dfx_internal_Results_descriptor;
      }

      protected MapField internalGetMapField(int number) {
        switch(number) {
        case 5:
          return this.internalGetChannels();
        default:
          throw new RuntimeException("Invalid map field number: " + number);
        }
      }

      protected MapField internalGetMutableMapField(int number) {
        switch(number) {
        case 5:
          return this.internalGetMutableChannels();
        default:
          throw new RuntimeException("Invalid map field number: " + number);
        }
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Internal.internal_static_dfx_internal_Results_fieldAccessorTable.ensureFieldAccessorsInitialized(Results.class, Builder.class);
      }

      private Builder() {
        this.measurementID_ = "";
        this.measurementDataID_ = "";
        this.measurementResultID_ = "";
        this.error_ = null;
        this.signals_ = null;
        this.payload_ = ByteString.EMPTY;
        this.maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        this.measurementID_ = "";
        this.measurementDataID_ = "";
        this.measurementResultID_ = "";
        this.error_ = null;
        this.signals_ = null;
        this.payload_ = ByteString.EMPTY;
        this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (alwaysUseFieldBuilders) {
        }

      }

      public Builder clear() {
        super.clear();
        this.measurementID_ = "";
        this.measurementDataID_ = "";
        this.measurementResultID_ = "";
        this.multiplier_ = 0;
        this.internalGetMutableChannels().clear();
        if (this.errorBuilder_ == null) {
          this.error_ = null;
        } else {
          this.error_ = null;
          this.errorBuilder_ = null;
        }

        if (this.signalsBuilder_ == null) {
          this.signals_ = null;
        } else {
          this.signals_ = null;
          this.signalsBuilder_ = null;
        }

        this.payload_ = ByteString.EMPTY;
        this.majorVersion_ = 0;
        this.minorVersion_ = 0;
        this.patchVersion_ = 0;
        return this;
      }

      public Descriptor getDescriptorForType() {
        return Internal.internal_static_dfx_internal_Results_descriptor;
      }

      public Results getDefaultInstanceForType() {
        return Results.getDefaultInstance();
      }

      public Results build() {
        Results result = this.buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        } else {
          return result;
        }
      }

      public Results buildPartial() {
        Results result = new Results(this);
        int from_bitField0_ = this.bitField0_;
        result.measurementID_ = this.measurementID_;
        result.measurementDataID_ = this.measurementDataID_;
        result.measurementResultID_ = this.measurementResultID_;
        result.multiplier_ = this.multiplier_;
        result.channels_ = this.internalGetChannels();
        result.channels_.makeImmutable();
        if (this.errorBuilder_ == null) {
          result.error_ = this.error_;
        } else {
          result.error_ = this.errorBuilder_.build();
        }

        if (this.signalsBuilder_ == null) {
          result.signals_ = this.signals_;
        } else {
          result.signals_ = this.signalsBuilder_.build();
        }

        result.payload_ = this.payload_;
        result.majorVersion_ = this.majorVersion_;
        result.minorVersion_ = this.minorVersion_;
        result.patchVersion_ = this.patchVersion_;
        result.bitField0_ = 0;
        this.onBuilt();
        return result;
      }

      public Builder clone() {
        return super.clone();
      }

      public Builder setField(FieldDescriptor field, Object value) {
        return super.setField(field, value);
      }

      public Builder clearField(FieldDescriptor field) {
        return super.clearField(field);
      }

      public Builder clearOneof(OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }

      public Builder addRepeatedField(FieldDescriptor field, Object value) {
        return super.addRepeatedField(field, value);
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof Results) {
          return this.mergeFrom((Results)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Results other) {
        if (other == Results.getDefaultInstance()) {
          return this;
        } else {
          if (!other.getMeasurementID().isEmpty()) {
            this.measurementID_ = other.measurementID_;
            this.onChanged();
          }

          if (!other.getMeasurementDataID().isEmpty()) {
            this.measurementDataID_ = other.measurementDataID_;
            this.onChanged();
          }

          if (!other.getMeasurementResultID().isEmpty()) {
            this.measurementResultID_ = other.measurementResultID_;
            this.onChanged();
          }

          if (other.getMultiplier() != 0) {
            this.setMultiplier(other.getMultiplier());
          }

          this.internalGetMutableChannels().mergeFrom(other.internalGetChannels());
          if (other.hasError()) {
            this.mergeError(other.getError());
          }

          if (other.hasSignals()) {
            this.mergeSignals(other.getSignals());
          }

          if (other.getPayload() != ByteString.EMPTY) {
            this.setPayload(other.getPayload());
          }

          if (other.getMajorVersion() != 0) {
            this.setMajorVersion(other.getMajorVersion());
          }

          if (other.getMinorVersion() != 0) {
            this.setMinorVersion(other.getMinorVersion());
          }

          if (other.getPatchVersion() != 0) {
            this.setPatchVersion(other.getPatchVersion());
          }

          this.mergeUnknownFields(other.unknownFields);
          this.onChanged();
          return this;
        }
      }

      public final boolean isInitialized() {
        return true;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        Results parsedMessage = null;

        try {
          parsedMessage = Results.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (Results)e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            this.mergeFrom(parsedMessage);
          }

        }

        return this;
      }

      public String getMeasurementID() {
        Object ref = this.measurementID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.measurementID_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getMeasurementIDBytes() {
        Object ref = this.measurementID_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.measurementID_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setMeasurementID(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.measurementID_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearMeasurementID() {
        this.measurementID_ = Results.getDefaultInstance().getMeasurementID();
        this.onChanged();
        return this;
      }

      public Builder setMeasurementIDBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.measurementID_ = value;
          this.onChanged();
          return this;
        }
      }

      public String getMeasurementDataID() {
        Object ref = this.measurementDataID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.measurementDataID_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getMeasurementDataIDBytes() {
        Object ref = this.measurementDataID_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.measurementDataID_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setMeasurementDataID(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.measurementDataID_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearMeasurementDataID() {
        this.measurementDataID_ = Results.getDefaultInstance().getMeasurementDataID();
        this.onChanged();
        return this;
      }

      public Builder setMeasurementDataIDBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.measurementDataID_ = value;
          this.onChanged();
          return this;
        }
      }

      public String getMeasurementResultID() {
        Object ref = this.measurementResultID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.measurementResultID_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getMeasurementResultIDBytes() {
        Object ref = this.measurementResultID_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.measurementResultID_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setMeasurementResultID(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.measurementResultID_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearMeasurementResultID() {
        this.measurementResultID_ = Results.getDefaultInstance().getMeasurementResultID();
        this.onChanged();
        return this;
      }

      public Builder setMeasurementResultIDBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.measurementResultID_ = value;
          this.onChanged();
          return this;
        }
      }

      public int getMultiplier() {
        return this.multiplier_;
      }

      public Builder setMultiplier(int value) {
        this.multiplier_ = value;
        this.onChanged();
        return this;
      }

      public Builder clearMultiplier() {
        this.multiplier_ = 0;
        this.onChanged();
        return this;
      }

      private MapField<String, Channel> internalGetChannels() {
        return this.channels_ == null ? MapField.emptyMapField(ChannelsDefaultEntryHolder.defaultEntry) : this.channels_;
      }

      private MapField<String, Channel> internalGetMutableChannels() {
        this.onChanged();
        if (this.channels_ == null) {
          this.channels_ = MapField.newMapField(ChannelsDefaultEntryHolder.defaultEntry);
        }

        if (!this.channels_.isMutable()) {
          this.channels_ = this.channels_.copy();
        }

        return this.channels_;
      }

      public int getChannelsCount() {
        return this.internalGetChannels().getMap().size();
      }

      public boolean containsChannels(String key) {
        if (key == null) {
          throw new NullPointerException();
        } else {
          return this.internalGetChannels().getMap().containsKey(key);
        }
      }

      @Deprecated
      public Map<String, Channel> getChannels() {
        return this.getChannelsMap();
      }

      public Map<String, Channel> getChannelsMap() {
        return this.internalGetChannels().getMap();
      }

      public Channel getChannelsOrDefault(String key, Channel defaultValue) {
        if (key == null) {
          throw new NullPointerException();
        } else {
          Map<String, Channel> map = this.internalGetChannels().getMap();
          return map.containsKey(key) ? map.get(key) : defaultValue;
        }
      }

      public Channel getChannelsOrThrow(String key) {
        if (key == null) {
          throw new NullPointerException();
        } else {
          Map<String, Channel> map = this.internalGetChannels().getMap();
          if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
          } else {
            return map.get(key);
          }
        }
      }

      public Builder clearChannels() {
        this.internalGetMutableChannels().getMutableMap().clear();
        return this;
      }

      public Builder removeChannels(String key) {
        if (key == null) {
          throw new NullPointerException();
        } else {
          this.internalGetMutableChannels().getMutableMap().remove(key);
          return this;
        }
      }

      @Deprecated
      public Map<String, Channel> getMutableChannels() {
        return this.internalGetMutableChannels().getMutableMap();
      }

      public Builder putChannels(String key, Channel value) {
        if (key == null) {
          throw new NullPointerException();
        } else if (value == null) {
          throw new NullPointerException();
        } else {
          this.internalGetMutableChannels().getMutableMap().put(key, value);
          return this;
        }
      }

      public Builder putAllChannels(Map<String, Channel> values) {
        this.internalGetMutableChannels().getMutableMap().putAll(values);
        return this;
      }

      public boolean hasError() {
        return this.errorBuilder_ != null || this.error_ != null;
      }

      public Error getError() {
        if (this.errorBuilder_ == null) {
          return this.error_ == null ? Error.getDefaultInstance() : this.error_;
        } else {
          return this.errorBuilder_.getMessage();
        }
      }

      public Builder setError(Error value) {
        if (this.errorBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }

          this.error_ = value;
          this.onChanged();
        } else {
          this.errorBuilder_.setMessage(value);
        }

        return this;
      }

      public Builder setError(Error.Builder builderForValue) {
        if (this.errorBuilder_ == null) {
          this.error_ = builderForValue.build();
          this.onChanged();
        } else {
          this.errorBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }

      public Builder mergeError(Error value) {
        if (this.errorBuilder_ == null) {
          if (this.error_ != null) {
            this.error_ = Error.newBuilder(this.error_).mergeFrom(value).buildPartial();
          } else {
            this.error_ = value;
          }

          this.onChanged();
        } else {
          this.errorBuilder_.mergeFrom(value);
        }

        return this;
      }

      public Builder clearError() {
        if (this.errorBuilder_ == null) {
          this.error_ = null;
          this.onChanged();
        } else {
          this.error_ = null;
          this.errorBuilder_ = null;
        }

        return this;
      }

      public Error.Builder getErrorBuilder() {
        this.onChanged();
        return this.getErrorFieldBuilder().getBuilder();
      }

      public ErrorOrBuilder getErrorOrBuilder() {
        if (this.errorBuilder_ != null) {
          return this.errorBuilder_.getMessageOrBuilder();
        } else {
          return this.error_ == null ? Error.getDefaultInstance() : this.error_;
        }
      }

      private SingleFieldBuilderV3<Error, Error.Builder, ErrorOrBuilder> getErrorFieldBuilder() {
        if (this.errorBuilder_ == null) {
          this.errorBuilder_ = new SingleFieldBuilderV3<>(this.getError(), this.getParentForChildren(), this.isClean());
          this.error_ = null;
        }

        return this.errorBuilder_;
      }

      public boolean hasSignals() {
        return this.signalsBuilder_ != null || this.signals_ != null;
      }

      public Struct getSignals() {
        if (this.signalsBuilder_ == null) {
          return this.signals_ == null ? Struct.getDefaultInstance() : this.signals_;
        } else {
          return this.signalsBuilder_.getMessage();
        }
      }

      public Builder setSignals(Struct value) {
        if (this.signalsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }

          this.signals_ = value;
          this.onChanged();
        } else {
          this.signalsBuilder_.setMessage(value);
        }

        return this;
      }

      public Builder setSignals(Struct.Builder builderForValue) {
        if (this.signalsBuilder_ == null) {
          this.signals_ = builderForValue.build();
          this.onChanged();
        } else {
          this.signalsBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }

      public Builder mergeSignals(Struct value) {
        if (this.signalsBuilder_ == null) {
          if (this.signals_ != null) {
            this.signals_ = Struct.newBuilder(this.signals_).mergeFrom(value).buildPartial();
          } else {
            this.signals_ = value;
          }

          this.onChanged();
        } else {
          this.signalsBuilder_.mergeFrom(value);
        }

        return this;
      }

      public Builder clearSignals() {
        if (this.signalsBuilder_ == null) {
          this.signals_ = null;
          this.onChanged();
        } else {
          this.signals_ = null;
          this.signalsBuilder_ = null;
        }

        return this;
      }

      public Struct.Builder getSignalsBuilder() {
        this.onChanged();
        return this.getSignalsFieldBuilder().getBuilder();
      }

      public StructOrBuilder getSignalsOrBuilder() {
        if (this.signalsBuilder_ != null) {
          return this.signalsBuilder_.getMessageOrBuilder();
        } else {
          return this.signals_ == null ? Struct.getDefaultInstance() : this.signals_;
        }
      }

      private SingleFieldBuilderV3<Struct, Struct.Builder, StructOrBuilder> getSignalsFieldBuilder() {
        if (this.signalsBuilder_ == null) {
          this.signalsBuilder_ = new SingleFieldBuilderV3<>(this.getSignals(), this.getParentForChildren(), this.isClean());
          this.signals_ = null;
        }

        return this.signalsBuilder_;
      }

      public ByteString getPayload() {
        return this.payload_;
      }

      public Builder setPayload(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.payload_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearPayload() {
        this.payload_ = Results.getDefaultInstance().getPayload();
        this.onChanged();
        return this;
      }

      public int getMajorVersion() {
        return this.majorVersion_;
      }

      public Builder setMajorVersion(int value) {
        this.majorVersion_ = value;
        this.onChanged();
        return this;
      }

      public Builder clearMajorVersion() {
        this.majorVersion_ = 0;
        this.onChanged();
        return this;
      }

      public int getMinorVersion() {
        return this.minorVersion_;
      }

      public Builder setMinorVersion(int value) {
        this.minorVersion_ = value;
        this.onChanged();
        return this;
      }

      public Builder clearMinorVersion() {
        this.minorVersion_ = 0;
        this.onChanged();
        return this;
      }

      public int getPatchVersion() {
        return this.patchVersion_;
      }

      public Builder setPatchVersion(int value) {
        this.patchVersion_ = value;
        this.onChanged();
        return this;
      }

      public Builder clearPatchVersion() {
        this.patchVersion_ = 0;
        this.onChanged();
        return this;
      }

      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
        return super.setUnknownFieldsProto3(unknownFields);
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }

    private static final class ChannelsDefaultEntryHolder {
      static final MapEntry<String, Channel> defaultEntry;

      static {
        defaultEntry = MapEntry.newDefaultInstance(Internal.internal_static_dfx_internal_Results_ChannelsEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, Channel.getDefaultInstance());
      }
    }
  }

  public interface ErrorOrBuilder extends MessageOrBuilder {
    String getCode();

    ByteString getCodeBytes();

    int getErrorsCount();

    boolean containsErrors(String key);

    @Deprecated
    Map<String, Error.Description> getErrors();

    Map<String, Error.Description> getErrorsMap();

    Error.Description getErrorsOrDefault(String key, Error.Description defaultValue);

    Error.Description getErrorsOrThrow(String key);
  }

  public static final class Error extends GeneratedMessageV3 implements ErrorOrBuilder {
    private static final long serialVersionUID = 0L;
    private int bitField0_;
    public static final int CODE_FIELD_NUMBER = 1;
    private volatile Object code_;
    public static final int ERRORS_FIELD_NUMBER = 2;
    private MapField<String, Description> errors_;
    private byte memoizedIsInitialized;
    private static final Error DEFAULT_INSTANCE = new Error();
    private static final Parser<Error> PARSER = new AbstractParser<Error>() {
      public Error parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new Error(input, extensionRegistry);
      }
    };

    private Error(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
    }

    private Error() {
      this.memoizedIsInitialized = -1;
      this.code_ = "";
    }

    public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
    }

    private Error(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      if (extensionRegistry == null) {
        throw new NullPointerException();
      } else {
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

        try {
          boolean done = false;

          while(true) {
            while(!done) {
              int tag = input.readTag();
              switch(tag) {
              case 0:
                done = true;
                break;
              case 10:
                this.code_ = input.readStringRequireUtf8();
                break;
              case 18:
                if ((mutable_bitField0_ & 2) != 2) {
                  this.errors_ = MapField.newMapField(ErrorsDefaultEntryHolder.defaultEntry);
                  mutable_bitField0_ |= 2;
                }

                MapEntry<String, Description> errors__ = input.readMessage(ErrorsDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                this.errors_.getMutableMap().put(errors__.getKey(), errors__.getValue());
                break;
              default:
                if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                  done = true;
                }
              }
            }

            return;
          }
        } catch (InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
          throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
        } finally {
          this.unknownFields = unknownFields.build();
          this.makeExtensionsImmutable();
        }

      }
    }

    public static final Descriptor getDescriptor() {
      return Internal.internal_static_dfx_internal_Error_descriptor;
    }

    protected MapField internalGetMapField(int number) {
      switch(number) {
      case 2:
        return this.internalGetErrors();
      default:
        throw new RuntimeException("Invalid map field number: " + number);
      }
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return Internal.internal_static_dfx_internal_Error_fieldAccessorTable.ensureFieldAccessorsInitialized(Error.class, Builder.class);
    }

    public String getCode() {
      Object ref = this.code_;
      if (ref instanceof String) {
        return (String)ref;
      } else {
        ByteString bs = (ByteString)ref;
        String s = bs.toStringUtf8();
        this.code_ = s;
        return s;
      }
    }

    public ByteString getCodeBytes() {
      Object ref = this.code_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.code_ = b;
        return b;
      } else {
        return (ByteString)ref;
      }
    }

    private MapField<String, Description> internalGetErrors() {
      return this.errors_ == null ? MapField.emptyMapField(ErrorsDefaultEntryHolder.defaultEntry) : this.errors_;
    }

    public int getErrorsCount() {
      return this.internalGetErrors().getMap().size();
    }

    public boolean containsErrors(String key) {
      if (key == null) {
        throw new NullPointerException();
      } else {
        return this.internalGetErrors().getMap().containsKey(key);
      }
    }

    @Deprecated
    public Map<String, Description> getErrors() {
      return this.getErrorsMap();
    }

    public Map<String, Description> getErrorsMap() {
      return this.internalGetErrors().getMap();
    }

    public Description getErrorsOrDefault(String key, Description defaultValue) {
      if (key == null) {
        throw new NullPointerException();
      } else {
        Map<String, Description> map = this.internalGetErrors().getMap();
        return map.containsKey(key) ? map.get(key) : defaultValue;
      }
    }

    public Description getErrorsOrThrow(String key) {
      if (key == null) {
        throw new NullPointerException();
      } else {
        Map<String, Description> map = this.internalGetErrors().getMap();
        if (!map.containsKey(key)) {
          throw new IllegalArgumentException();
        } else {
          return map.get(key);
        }
      }
    }

    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
        return true;
      } else if (isInitialized == 0) {
        return false;
      } else {
        this.memoizedIsInitialized = 1;
        return true;
      }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      if (!this.getCodeBytes().isEmpty()) {
        writeString(output, 1, this.code_);
      }

      serializeStringMapTo(output, this.internalGetErrors(), ErrorsDefaultEntryHolder.defaultEntry, 2);
      this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
        return size;
      } else {
        size = 0;
        if (!this.getCodeBytes().isEmpty()) {
          size += computeStringSize(1, this.code_);
        }

        Iterator<Map.Entry<String, Description>> iterator = this.internalGetErrors().getMap().entrySet().iterator();

        while(iterator.hasNext()) {
          Map.Entry<String, Description> entry = iterator.next();
          MapEntry<String, Description> errors__ = ErrorsDefaultEntryHolder.defaultEntry.newBuilderForType().setKey(entry.getKey()).setValue(entry.getValue()).build();
          size += CodedOutputStream.computeMessageSize(2, errors__);
        }

        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
      }
    }

    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof Error)) {
        return super.equals(obj);
      } else {
        Error other = (Error)obj;
        boolean result = true;
        result = result && this.getCode().equals(other.getCode());
        result = result && this.internalGetErrors().equals(other.internalGetErrors());
        result = result && this.unknownFields.equals(other.unknownFields);
        return result;
      }
    }

    public int hashCode() {
      if (this.memoizedHashCode != 0) {
        return this.memoizedHashCode;
      } else {
        int hash = 41;
        hash = hash * 19 + getDescriptor().hashCode();
        hash = hash * 37 + 1;
        hash = hash * 53 + this.getCode().hashCode();
        if (!this.internalGetErrors().getMap().isEmpty()) {
          hash = hash * 37 + 2;
          hash = hash * 53 + this.internalGetErrors().hashCode();
        }

        hash = hash * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
      }
    }

    public static Error parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Error parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Error parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Error parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Error parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }

    public static Error parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }

    public static Error parseFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Error parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static Error parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static Error parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static Error parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static Error parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public Builder newBuilderForType() {
      return newBuilder();
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(Error prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
    }

    protected Builder newBuilderForType(BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    public static Error getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<Error> parser() {
      return PARSER;
    }

    public Parser<Error> getParserForType() {
      return PARSER;
    }

    public Error getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ErrorOrBuilder {
      private int bitField0_;
      private Object code_;
      private MapField<String, Description> errors_;

      public static final Descriptor getDescriptor() {
        return Internal.internal_static_dfx_internal_Error_descriptor;
      }

      protected MapField internalGetMapField(int number) {
        switch(number) {
        case 2:
          return this.internalGetErrors();
        default:
          throw new RuntimeException("Invalid map field number: " + number);
        }
      }

      protected MapField internalGetMutableMapField(int number) {
        switch(number) {
        case 2:
          return this.internalGetMutableErrors();
        default:
          throw new RuntimeException("Invalid map field number: " + number);
        }
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Internal.internal_static_dfx_internal_Error_fieldAccessorTable.ensureFieldAccessorsInitialized(Error.class, Builder.class);
      }

      private Builder() {
        this.code_ = "";
        this.maybeForceBuilderInitialization();
      }

      private Builder(BuilderParent parent) {
        super(parent);
        this.code_ = "";
        this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (alwaysUseFieldBuilders) {
        }

      }

      public Builder clear() {
        super.clear();
        this.code_ = "";
        this.internalGetMutableErrors().clear();
        return this;
      }

      public Descriptor getDescriptorForType() {
        return Internal.internal_static_dfx_internal_Error_descriptor;
      }

      public Error getDefaultInstanceForType() {
        return Error.getDefaultInstance();
      }

      public Error build() {
        Error result = this.buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        } else {
          return result;
        }
      }

      public Error buildPartial() {
        Error result = new Error(this);
        int from_bitField0_ = this.bitField0_;
        result.code_ = this.code_;
        result.errors_ = this.internalGetErrors();
        result.errors_.makeImmutable();
        result.bitField0_ = 0;
        this.onBuilt();
        return result;
      }

      public Builder clone() {
        return super.clone();
      }

      public Builder setField(FieldDescriptor field, Object value) {
        return super.setField(field, value);
      }

      public Builder clearField(FieldDescriptor field) {
        return super.clearField(field);
      }

      public Builder clearOneof(OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }

      public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }

      public Builder addRepeatedField(FieldDescriptor field, Object value) {
        return super.addRepeatedField(field, value);
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof Error) {
          return this.mergeFrom((Error)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Error other) {
        if (other == Error.getDefaultInstance()) {
          return this;
        } else {
          if (!other.getCode().isEmpty()) {
            this.code_ = other.code_;
            this.onChanged();
          }

          this.internalGetMutableErrors().mergeFrom(other.internalGetErrors());
          this.mergeUnknownFields(other.unknownFields);
          this.onChanged();
          return this;
        }
      }

      public final boolean isInitialized() {
        return true;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        Error parsedMessage = null;

        try {
          parsedMessage = Error.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (Error)e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            this.mergeFrom(parsedMessage);
          }

        }

        return this;
      }

      public String getCode() {
        Object ref = this.code_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.code_ = s;
          return s;
        } else {
          return (String)ref;
        }
      }

      public ByteString getCodeBytes() {
        Object ref = this.code_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String)ref);
          this.code_ = b;
          return b;
        } else {
          return (ByteString)ref;
        }
      }

      public Builder setCode(String value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          this.code_ = value;
          this.onChanged();
          return this;
        }
      }

      public Builder clearCode() {
        this.code_ = Error.getDefaultInstance().getCode();
        this.onChanged();
        return this;
      }

      public Builder setCodeBytes(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        } else {
          checkByteStringIsUtf8(value);
          this.code_ = value;
          this.onChanged();
          return this;
        }
      }

      private MapField<String, Description> internalGetErrors() {
        return this.errors_ == null ? MapField.emptyMapField(ErrorsDefaultEntryHolder.defaultEntry) : this.errors_;
      }

      private MapField<String, Description> internalGetMutableErrors() {
        this.onChanged();
        if (this.errors_ == null) {
          this.errors_ = MapField.newMapField(ErrorsDefaultEntryHolder.defaultEntry);
        }

        if (!this.errors_.isMutable()) {
          this.errors_ = this.errors_.copy();
        }

        return this.errors_;
      }

      public int getErrorsCount() {
        return this.internalGetErrors().getMap().size();
      }

      public boolean containsErrors(String key) {
        if (key == null) {
          throw new NullPointerException();
        } else {
          return this.internalGetErrors().getMap().containsKey(key);
        }
      }

      @Deprecated
      public Map<String, Description> getErrors() {
        return this.getErrorsMap();
      }

      public Map<String, Description> getErrorsMap() {
        return this.internalGetErrors().getMap();
      }

      public Description getErrorsOrDefault(String key, Description defaultValue) {
        if (key == null) {
          throw new NullPointerException();
        } else {
          Map<String, Description> map = this.internalGetErrors().getMap();
          return map.containsKey(key) ? map.get(key) : defaultValue;
        }
      }

      public Description getErrorsOrThrow(String key) {
        if (key == null) {
          throw new NullPointerException();
        } else {
          Map<String, Description> map = this.internalGetErrors().getMap();
          if (!map.containsKey(key)) {
            throw new IllegalArgumentException();
          } else {
            return map.get(key);
          }
        }
      }

      public Builder clearErrors() {
        this.internalGetMutableErrors().getMutableMap().clear();
        return this;
      }

      public Builder removeErrors(String key) {
        if (key == null) {
          throw new NullPointerException();
        } else {
          this.internalGetMutableErrors().getMutableMap().remove(key);
          return this;
        }
      }

      @Deprecated
      public Map<String, Description> getMutableErrors() {
        return this.internalGetMutableErrors().getMutableMap();
      }

      public Builder putErrors(String key, Description value) {
        if (key == null) {
          throw new NullPointerException();
        } else if (value == null) {
          throw new NullPointerException();
        } else {
          this.internalGetMutableErrors().getMutableMap().put(key, value);
          return this;
        }
      }

      public Builder putAllErrors(Map<String, Description> values) {
        this.internalGetMutableErrors().getMutableMap().putAll(values);
        return this;
      }

      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
        return super.setUnknownFieldsProto3(unknownFields);
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }

    public interface DescriptionOrBuilder extends MessageOrBuilder {
      List<String> getMsgsList();

      int getMsgsCount();

      String getMsgs(int index);

      ByteString getMsgsBytes(int index);
    }

    public static final class Description extends GeneratedMessageV3 implements DescriptionOrBuilder {
      private static final long serialVersionUID = 0L;
      public static final int MSGS_FIELD_NUMBER = 1;
      private LazyStringList msgs_;
      private byte memoizedIsInitialized;
      private static final Description DEFAULT_INSTANCE = new Description();
      private static final Parser<Description> PARSER = new AbstractParser<Description>() {
        public Description parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
          return new Description(input, extensionRegistry);
        }
      };

      private Description(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
      }

      private Description() {
        this.memoizedIsInitialized = -1;
        this.msgs_ = LazyStringArrayList.EMPTY;
      }

      public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
      }

      private Description(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
          throw new NullPointerException();
        } else {
          int mutable_bitField0_ = 0;
          UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

          try {
            boolean done = false;

            while(true) {
              while(!done) {
                int tag = input.readTag();
                switch(tag) {
                case 0:
                  done = true;
                  break;
                case 10:
                  String s = input.readStringRequireUtf8();
                  if ((mutable_bitField0_ & 1) != 1) {
                    this.msgs_ = new LazyStringArrayList();
                    mutable_bitField0_ |= 1;
                  }

                  this.msgs_.add(s);
                  break;
                default:
                  if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                    done = true;
                  }
                }
              }

              return;
            }
          } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
          } catch (IOException e) {
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
          } finally {
            if ((mutable_bitField0_ & 1) == 1) {
              this.msgs_ = this.msgs_.getUnmodifiableView();
            }

            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
          }

        }
      }

      public static final Descriptor getDescriptor() {
        return Internal.internal_static_dfx_internal_Error_Description_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Internal.internal_static_dfx_internal_Error_Description_fieldAccessorTable.ensureFieldAccessorsInitialized(Description.class, Builder.class);
      }

      public ProtocolStringList getMsgsList() {
        return this.msgs_;
      }

      public int getMsgsCount() {
        return this.msgs_.size();
      }

      public String getMsgs(int index) {
        return this.msgs_.get(index);
      }

      public ByteString getMsgsBytes(int index) {
        return this.msgs_.getByteString(index);
      }

      public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
          return true;
        } else if (isInitialized == 0) {
          return false;
        } else {
          this.memoizedIsInitialized = 1;
          return true;
        }
      }

      public void writeTo(CodedOutputStream output) throws IOException {
        for(int i = 0; i < this.msgs_.size(); ++i) {
          writeString(output, 1, this.msgs_.getRaw(i));
        }

        this.unknownFields.writeTo(output);
      }

      public int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
          return size;
        } else {
          size = 0;
          int dataSize = 0;

          for(int i = 0; i < this.msgs_.size(); ++i) {
            dataSize += computeStringSizeNoTag(this.msgs_.getRaw(i));
          }

          size += dataSize;
          size += 1 * this.getMsgsList().size();
          size += this.unknownFields.getSerializedSize();
          this.memoizedSize = size;
          return size;
        }
      }

      public boolean equals(Object obj) {
        if (obj == this) {
          return true;
        } else if (!(obj instanceof Description)) {
          return super.equals(obj);
        } else {
          Description other = (Description)obj;
          boolean result = true;
          result = result && this.getMsgsList().equals(other.getMsgsList());
          result = result && this.unknownFields.equals(other.unknownFields);
          return result;
        }
      }

      public int hashCode() {
        if (this.memoizedHashCode != 0) {
          return this.memoizedHashCode;
        } else {
          int hash = 41;
          hash = hash * 19 + getDescriptor().hashCode();
          if (this.getMsgsCount() > 0) {
            hash = hash * 37 + 1;
            hash = hash * 53 + this.getMsgsList().hashCode();
          }

          hash = hash * 29 + this.unknownFields.hashCode();
          this.memoizedHashCode = hash;
          return hash;
        }
      }

      public static Description parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static Description parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static Description parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static Description parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static Description parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
      }

      public static Description parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
      }

      public static Description parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static Description parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public static Description parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
      }

      public static Description parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
      }

      public static Description parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
      }

      public static Description parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
      }

      public Builder newBuilderForType() {
        return newBuilder();
      }

      public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
      }

      public static Builder newBuilder(Description prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
      }

      public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
      }

      protected Builder newBuilderForType(BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
      }

      public static Description getDefaultInstance() {
        return DEFAULT_INSTANCE;
      }

      public static Parser<Description> parser() {
        return PARSER;
      }

      public Parser<Description> getParserForType() {
        return PARSER;
      }

      public Description getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
      }

      public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DescriptionOrBuilder {
        private int bitField0_;
        private LazyStringList msgs_;

        public static final Descriptor getDescriptor() {
          return Internal.internal_static_dfx_internal_Error_Description_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
          return Internal.internal_static_dfx_internal_Error_Description_fieldAccessorTable.ensureFieldAccessorsInitialized(Description.class, Builder.class);
        }

        private Builder() {
          this.msgs_ = LazyStringArrayList.EMPTY;
          this.maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
          super(parent);
          this.msgs_ = LazyStringArrayList.EMPTY;
          this.maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
          if (alwaysUseFieldBuilders) {
          }

        }

        public Builder clear() {
          super.clear();
          this.msgs_ = LazyStringArrayList.EMPTY;
          this.bitField0_ &= -2;
          return this;
        }

        public Descriptor getDescriptorForType() {
          return Internal.internal_static_dfx_internal_Error_Description_descriptor;
        }

        public Description getDefaultInstanceForType() {
          return Description.getDefaultInstance();
        }

        public Description build() {
          Description result = this.buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          } else {
            return result;
          }
        }

        public Description buildPartial() {
          Description result = new Description(this);
          if ((this.bitField0_ & 1) == 1) {
            this.msgs_ = this.msgs_.getUnmodifiableView();
            this.bitField0_ &= -2;
          }

          result.msgs_ = this.msgs_;
          this.onBuilt();
          return result;
        }

        public Builder clone() {
          return super.clone();
        }

        public Builder setField(FieldDescriptor field, Object value) {
          return super.setField(field, value);
        }

        public Builder clearField(FieldDescriptor field) {
          return super.clearField(field);
        }

        public Builder clearOneof(OneofDescriptor oneof) {
          return super.clearOneof(oneof);
        }

        public Builder setRepeatedField(FieldDescriptor field, int index, Object value) {
          return super.setRepeatedField(field, index, value);
        }

        public Builder addRepeatedField(FieldDescriptor field, Object value) {
          return super.addRepeatedField(field, value);
        }

        public Builder mergeFrom(Message other) {
          if (other instanceof Description) {
            return this.mergeFrom((Description)other);
          } else {
            super.mergeFrom(other);
            return this;
          }
        }

        public Builder mergeFrom(Description other) {
          if (other == Description.getDefaultInstance()) {
            return this;
          } else {
            if (!other.msgs_.isEmpty()) {
              if (this.msgs_.isEmpty()) {
                this.msgs_ = other.msgs_;
                this.bitField0_ &= -2;
              } else {
                this.ensureMsgsIsMutable();
                this.msgs_.addAll(other.msgs_);
              }

              this.onChanged();
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
          }
        }

        public final boolean isInitialized() {
          return true;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
          Description parsedMessage = null;

          try {
            parsedMessage = Description.PARSER.parsePartialFrom(input, extensionRegistry);
          } catch (InvalidProtocolBufferException e) {
            parsedMessage = (Description)e.getUnfinishedMessage();
            throw e.unwrapIOException();
          } finally {
            if (parsedMessage != null) {
              this.mergeFrom(parsedMessage);
            }

          }

          return this;
        }

        private void ensureMsgsIsMutable() {
          if ((this.bitField0_ & 1) != 1) {
            this.msgs_ = new LazyStringArrayList(this.msgs_);
            this.bitField0_ |= 1;
          }

        }

        public ProtocolStringList getMsgsList() {
          return this.msgs_.getUnmodifiableView();
        }

        public int getMsgsCount() {
          return this.msgs_.size();
        }

        public String getMsgs(int index) {
          return this.msgs_.get(index);
        }

        public ByteString getMsgsBytes(int index) {
          return this.msgs_.getByteString(index);
        }

        public Builder setMsgs(int index, String value) {
          if (value == null) {
            throw new NullPointerException();
          } else {
            this.ensureMsgsIsMutable();
            this.msgs_.set(index, value);
            this.onChanged();
            return this;
          }
        }

        public Builder addMsgs(String value) {
          if (value == null) {
            throw new NullPointerException();
          } else {
            this.ensureMsgsIsMutable();
            this.msgs_.add(value);
            this.onChanged();
            return this;
          }
        }

        public Builder addAllMsgs(Iterable<String> values) {
          this.ensureMsgsIsMutable();
          addAll(values, this.msgs_);
          this.onChanged();
          return this;
        }

        public Builder clearMsgs() {
          this.msgs_ = LazyStringArrayList.EMPTY;
          this.bitField0_ &= -2;
          this.onChanged();
          return this;
        }

        public Builder addMsgsBytes(ByteString value) {
          if (value == null) {
            throw new NullPointerException();
          } else {
            checkByteStringIsUtf8(value);
            this.ensureMsgsIsMutable();
            this.msgs_.add(value);
            this.onChanged();
            return this;
          }
        }

        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
          return super.setUnknownFieldsProto3(unknownFields);
        }

        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
          return super.mergeUnknownFields(unknownFields);
        }
      }
    }

    private static final class ErrorsDefaultEntryHolder {
      static final MapEntry<String, Description> defaultEntry;

      static {
        defaultEntry = MapEntry.newDefaultInstance(Internal.internal_static_dfx_internal_Error_ErrorsEntry_descriptor, WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, Description.getDefaultInstance());
      }
    }
  }
}
