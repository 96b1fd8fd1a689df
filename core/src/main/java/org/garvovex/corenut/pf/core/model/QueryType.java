/*
 * Operation kinds a DAO method maps to: plain, Batch and object-based Obj variants.
 */
package org.garvovex.corenut.pf.core.model;

public enum QueryType {
    Delete, Insert, Select, Update, Save, BatchDelete, BatchInsert, BatchUpdate,BatchSave,DeleteObj, InsertObj, SelectObj, UpdateObj,SaveObj
}
