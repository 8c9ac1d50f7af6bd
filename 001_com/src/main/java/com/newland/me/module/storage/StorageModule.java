/*
 * Implements the Storage device module by turning each call into a command object, running it
 * through the inherited execute, and reading the answer from that command's Response. It reports
 * itself as a standard module of type COMMON_STORAGE with no extended type. Exceptions from
 * execute are handled differently per operation. initializeRecord turns any exception into false.
 * The record fetch, add and update methods let exceptions reach the caller. The two file methods
 * turn a null response into a failure result object, so callers always get a result to inspect.
 */
package com.newland.me.module.storage;

import com.newland.me.command.storage.AddRecordCommand;
import com.newland.me.command.storage.FetchRecordCommand;
import com.newland.me.command.storage.FetchRecordCountCommand;
import com.newland.me.command.storage.InitializeRecordCommand;
import com.newland.me.command.storage.ReadFileCommand;
import com.newland.me.command.storage.UpdateRecordCommand;
import com.newland.me.command.storage.WriteFileCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.BaseMESeriesDevice;

public class StorageModule extends AbstractDeviceModule implements Storage {
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(StorageModule.class);

    public StorageModule(BaseMESeriesDevice device) {
        super(device);
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_STORAGE;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    /**
     * Success means only that building and executing the command did not throw; the response is
     * never looked at. Any exception, from bad arguments or from the device exchange, is swallowed
     * and reported as false.
     */
    @Override
    public boolean initializeRecord(String identifierCode, int uniqueKeyStartIndex, int uniqueKeySegmentLength, int extKeyFirstIndex, int extKeySecondIndex, int recordLength) {
        try {
            InitializeRecordCommand cmd = new InitializeRecordCommand(identifierCode,uniqueKeyStartIndex,uniqueKeySegmentLength,extKeyFirstIndex,extKeySecondIndex,recordLength);
            execute(cmd);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The count comes straight from the command's response, so any exception raised by execute
     * reaches the caller unchanged.
     */
    @Override
    public int fetchRecordCount(String identifierCode) {
        FetchRecordCountCommand cmd=new FetchRecordCountCommand(identifierCode);
        FetchRecordCountCommand.Response response=execute(cmd);
        return response.getCount();
    }

    /**
     * The content bytes are handed to AddRecordCommand as given, and the StorageResult is whatever
     * the response carries.
     */
    @Override
    public StorageResult addRecord(String identifierCode, byte[] content) {
        AddRecordCommand cmd=new AddRecordCommand(identifierCode,content);
        AddRecordCommand.Response response=execute(cmd);
        return response.getResult();
    }

    /**
     * All five arguments go unchanged into UpdateRecordCommand, and the caller gets the response's
     * StorageResult.
     */
    @Override
    public StorageResult updateRecord(String identifierCode, int uniqueKeyStartIndex, String uniqueKey, String uniqueKeySegment, byte[] newContent) {
        UpdateRecordCommand cmd=new UpdateRecordCommand(identifierCode,uniqueKeyStartIndex,uniqueKey,uniqueKeySegment,newContent);
        UpdateRecordCommand.Response response=execute(cmd);
        return response.getResult();
    }

    /**
     * The returned bytes are the response's record as it stands; this method does not copy or
     * check them.
     */
    @Override
    public byte[] fetchRecord(String identifierCode, int uniqueKeyStartIndex, String uniqueKey, String uniqueKeySegment) {
        FetchRecordCommand cmd=new FetchRecordCommand(identifierCode,uniqueKeyStartIndex,uniqueKey,uniqueKeySegment);
        FetchRecordCommand.Response response=execute(cmd);
        return response.getRecord();
    }

    /**
     * A null response is mapped to CMD_WRITE_FAILED, so callers must read the result code rather
     * than test for null.
     */
    @Override
    public WriteFileResult writeFile(String filename, int offset, byte[] fileData) {
        WriteFileCommand cmd=new WriteFileCommand(filename,offset,fileData);
        WriteFileCommand.Response response=execute(cmd);
        if(null!=response) {
            return new WriteFileResult(response.getResultCode());
        }

        return new WriteFileResult(WriteFileResult.WriteFileResultCode.CMD_WRITE_FAILED);
    }

    /**
     * When there is no response, the failure result carries length -1 and null content, so callers
     * should check the code before using the content.
     */
    @Override
    public ReadFileResult readFile(String filename, int offset, int readLength) {
        ReadFileCommand cmd=new ReadFileCommand(filename,offset,readLength);
        ReadFileCommand.Response response=execute(cmd);
        if(null!=response) {
            return new ReadFileResult(response.getResultCode(),response.getLength(),response.getContent());
        }

        return new ReadFileResult(ReadFileResult.ReadFileResultCode.CMD_READFILE_FAILED,-1,null);
    }
}
