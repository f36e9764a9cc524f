package com.chinamobile.shandong.db;

import android.database.Cursor;

/**
 * class name: ColumnConverter
 * 数据库字段类型转换类
 */
public interface ColumnConverter<T> {

    /**
     * 获取字段数据，实现类型转换
     *
     * @param cursor 游标类，用作字段定位
     * @param index  指针指向的具体字段位置
     * @return 数据库查询出来的数据
     */
    T getFieldValue(Cursor cursor, int index);

    /**
     * 将字段类型转换成数据库中的类型
     *
     * @param fieldValue 查询出来的字段
     * @return 转换好的字段数据类型
     */
    Object fieldValue2DbValue(T fieldValue);

    /**
     * 数据库中字段类型
     *
     * @return 数据库支持的字段类型
     */
    ColumnDbType getColumnDbType();

}
