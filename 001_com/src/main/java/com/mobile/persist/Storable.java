package com.mobile.persist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 
 * 本地存储用例的interface
 *
 */
public interface Storable
{
    /**
     * get the id of the record
     * 
     * @return int the id of the record
     */
    public int getId();

    /**
     * set the id of the record
     * 
     * @param id id of the record
     */
    public void setId(int id);

    /**
     * write the data to the given data stream
     * 
     * @param dos the data stream to write
     * @exception IOException if there is an error writing the DataOutputStream
     */
    public void saveData(DataOutputStream dos) throws IOException;

    /**
     *  read the data from the given data stream
     * 
     * @param dis the data stream to read
     * @exception IOException if there is an error reading the DataInputStream
     */
    public void loadData(DataInputStream dis) throws IOException;
}
