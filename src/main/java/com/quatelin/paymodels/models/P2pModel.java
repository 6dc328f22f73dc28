package com.quatelin.paymodels.models;

/*
 * A model sent between the client apps; its data type names it in the Message wrapper.
 */
public interface P2pModel {
    String getDataType();
}
