/*
 * Stores DeviceInfo objects as serialized byte records in the MIDP record store "mcud_device", and
 * supports insert, read-all, delete and update. Each method opens the store, does one operation
 * and closes it in its finally block, then sets dataRs back to null, so no store stays open
 * between calls. The record ID that addRecord assigns is the key later used for delete and update
 * through getId. Failures come back as ConstantValue codes instead of exceptions.
 */
package com.mobile.persist;

import com.mobile.sysconfig.ConstantValue;
import com.mobile.util.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 
 * 本地存储的Helper
 *
 */
public class StoreHelper
{
    /**
     * Every method reuses this field, so calls must not overlap. It is reset to null after each
     * close so that the next finally block closes only a store opened by that call.
     */
    RecordStore dataRs  = null;
    RecordStore indexRs = null;
    
	
	/**
	 * 用以插入一条设备相关信息
	 * 
	 * @param oDeviceInfo 要保存的设备信息
	 * @return 新记录的ID；已满返回-2，失败返回-1
	 */
	public int InsertDeviceInfo(DeviceInfo oDeviceInfo)
    {
        int dataId = 0;
        try
        {
        	// Passing true creates the store if it does not exist, so the first insert on a fresh
        	// device succeeds.
        	dataRs = RecordStore.openRecordStore( "mcud_device", true );
            
            // The capacity check counts the records already stored. For example, if the limit were
            // 10 and 10 records existed, the method returns the full code and writes nothing. The
            // finally block still closes the store.
            if (dataRs.getNumRecords() >= ConstantValue.MAX_DEVICE_NUM)
            {
                return ConstantValue.EXCEED_MAX_DEVICENUM;    //已满
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The device serializes itself through saveData, and the whole byte array becomes one
            // record, so loadData must read the fields in the same order.
            oDeviceInfo.saveData(dos);
            byte data[] = baos.toByteArray();
            // addRecord returns the new record ID. This is the value that DeleteDeviceInfo and
            // UpdateDeviceInfo later read back through getId.
            dataId = dataRs.addRecord( data, 0, data.length );
            
            
        }
        catch( RecordStoreNotFoundException e )
        {
        	return ConstantValue.ADD_DEVICE_FAIL;
        }
        catch( RecordStoreException e )
        {
        	return ConstantValue.ADD_DEVICE_FAIL;
        }
        catch (IOException rsError)
        {
            return ConstantValue.ADD_DEVICE_FAIL;
        }
        finally
        {
            try
            {
                if (dataRs != null)
                {
                    dataRs.closeRecordStore();
                    dataRs = null;
                }
            }
            catch( RecordStoreNotOpenException e ) {
            	System.out.println( "insertDeviceInfo() RecordStore Exception" );
            }
            catch( RecordStoreException e ) {
            	System.out.println( "insertDeviceInfo() RecordStore Exception" );
            }
        }
        
        return dataId;
    }
	
	/**
	 * 获取全部保存的设备
	 * 
	 * @param oDeviceInfo 用于接收读取到的设备信息的列表
	 */
	public int GetAllDevice(Vector oDeviceInfo)
    {
		
    	try
        {
    		dataRs = RecordStore.openRecordStore( "mcud_device", true );
            
    		// There is no filter and no comparator, so every record is visited in an order the
    		// platform chooses. Passing true keeps the enumeration in step with changes to the
    		// store.
    		RecordEnumeration deviceRe = dataRs.enumerateRecords( null, null, true );

            while ( deviceRe.hasNextElement() ) {
            	
                DeviceInfo temp_deviceInfo = new DeviceInfo();
                int deviceId = deviceRe.nextRecordId();
                byte[] deviceData = dataRs.getRecord( deviceId );
                ByteArrayInputStream bais = new ByteArrayInputStream( deviceData );
                DataInputStream dis = new DataInputStream( bais );
                // This call uses a two-argument loadData that also receives the record ID, so each
                // loaded device carries the ID needed to delete or update it later.
                temp_deviceInfo.loadData( deviceId, dis );
                // The vector is appended to and never cleared. If a later record fails to read,
                // the devices already added remain in the vector even though the method returns
                // the failure code.
                oDeviceInfo.addElement( temp_deviceInfo );
            }
            
        }
        catch( RecordStoreNotFoundException e )
        {
            return ConstantValue.GETALLDEVICE_FAIL;
        }
        catch( RecordStoreException e )
        {
            return ConstantValue.GETALLDEVICE_FAIL;
        }
        catch (IOException rsError)
        {
            return ConstantValue.GETALLDEVICE_FAIL;
        }
        finally
        {
            try
            {
                if (dataRs != null)
                {
                    dataRs.closeRecordStore();
                    dataRs = null;
                }
            }
            catch( RecordStoreNotOpenException e ) {
            	System.out.println( "getAllDevice() RecordStore Exception" );
            }
            catch( RecordStoreException e ) {
            	System.out.println( "getAllDevice() RecordStore Exception" );
            }
        }
        
        return ConstantValue.GETALLDEVICE_SUCCESS;
        
    }
	
	/**
	 * 删除相关存储数据
	 * 
	 * @param oDeviceInfo 要删除的设备信息
	 */
	public int DeleteDeviceInfo( DeviceInfo oDeviceInfo )
    {
        int deleteID = oDeviceInfo.getId();
        try
        {
        	// Passing false does not create the store. If the store is missing,
        	// RecordStoreNotFoundException is thrown and the method returns the delete failure
        	// code.
        	dataRs = RecordStore.openRecordStore("mcud_device", false);
            // An ID that is not in the store raises InvalidRecordIDException, a subclass of
            // RecordStoreException, and the method returns the delete failure code.
            dataRs.deleteRecord(deleteID);
            
        }
        catch( RecordStoreNotFoundException e )
        {
        	return ConstantValue.DELETE_DEVICE_FAIL;
        }
        catch( RecordStoreException e )
        {
        	return ConstantValue.DELETE_DEVICE_FAIL;
        }
        finally
        {
            try
            {
                if (dataRs != null)
                {
                    dataRs.closeRecordStore();
                    dataRs = null;
                }
            }
            catch( RecordStoreNotOpenException e ) {
            	System.out.println( "deleteDeviceInfo() RecordStore Exception" );
            }
            catch( RecordStoreException e ) {
            	System.out.println( "deleteDeviceInfo() RecordStore Exception" );
            }
        }
        
        return ConstantValue.DELETE_DEVICE_SUCCESS;
    }
	
	/**
	 * 更新相关存储数据
	 * 
	 * @param oDeviceInfo 要更新的设备信息
	 */
	public int UpdateDeviceInfo( DeviceInfo oDeviceInfo )
    {
        try
        {
        	dataRs = RecordStore.openRecordStore( "mcud_device", true );
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( baos );
            oDeviceInfo.saveData(dos);
            byte data[] = baos.toByteArray();
            // The record ID comes from the device itself. If no record has that ID, setRecord
            // throws InvalidRecordIDException and the method returns the edit failure code.
            dataRs.setRecord( oDeviceInfo.getId(), data, 0, data.length );
            
        }
        catch( RecordStoreNotFoundException e )
        {
        	return ConstantValue.EDIT_DEVICE_FAIL;
        }
        catch( RecordStoreException e )
        {
        	return ConstantValue.EDIT_DEVICE_FAIL;
        }
        catch (IOException rsError)
        {
        	return ConstantValue.EDIT_DEVICE_FAIL;
        }
        finally
        {
            try
            {
                if (dataRs != null)
                {
                    dataRs.closeRecordStore();
                    dataRs = null;
                }
            }
            catch( RecordStoreNotOpenException e ) {
            	System.out.println( "updateDeviceInfo() RecordStore Exception" );
            }
            catch( RecordStoreException e ) {
            	System.out.println( "updateDeviceInfo() RecordStore Exception" );
            }
        }
        
        return ConstantValue.EDIT_DEVICE_SUCCESS;
    }
}
