// Stands in for the DBFlow 2 library class BaseModel: a row object that writes itself through
// its table's ModelAdapter. It has no fields, so Gson and Parcel see only the model's own.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public abstract class BaseModel {

    public void save() {
        if (exists()) {
            update();
        } else {
            insert();
        }
    }

    public void insert() {
        ModelAdapter<BaseModel> adapter = FlowManager.getModelAdapter(getClass());
        SQLiteStatement statement = database().compileStatement(adapter.getInsertStatementQuery());
        try {
            adapter.bindToStatement(statement, this);
            // The row id that executeInsert returns is dropped, so no auto-increment key reaches
            // the model, whereas DBFlow's insert passes it to the adapter's updateAutoIncrement.
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public void update() {
        ModelAdapter<BaseModel> adapter = FlowManager.getModelAdapter(getClass());
        ContentValues values = new ContentValues();
        adapter.bindToContentValues(values, this);
        ConditionQueryBuilder<BaseModel> where = adapter.getPrimaryModelWhere(this);
        database().update(adapter.getTableName(), values, where.getQuery(), where.getArgs());
    }

    public void delete() {
        ModelAdapter<BaseModel> adapter = FlowManager.getModelAdapter(getClass());
        ConditionQueryBuilder<BaseModel> where = adapter.getPrimaryModelWhere(this);
        database().delete(adapter.getTableName(), where.getQuery(), where.getArgs());
    }

    public boolean exists() {
        return FlowManager.<BaseModel>getModelAdapter(getClass()).exists(this);
    }

    private SQLiteDatabase database() {
        return FlowManager.getDatabaseForTable(getClass());
    }
}
