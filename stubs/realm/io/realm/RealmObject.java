// Stand-in for Realm: io.realm.RealmObject, the base of stored model classes. Fields are read and written
// by reflection.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class RealmObject
{
	/** The Realm this object is stored in, or null. */
	transient Realm m_realm;

	public final void deleteFromRealm()
	{
		Realm realm = m_realm;
		if (realm == null)
			throw new IllegalStateException("Object is not stored in a Realm");
		synchronized (realm)
		{
			realm.m_rows.remove(this);
			m_realm = null;
		}
	}

	static List<Field> fields(Class<?> type)
	{
		List<Field> fields = new ArrayList<>();
		for (Class<?> c = type; c != RealmObject.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				if (!Modifier.isStatic(f.getModifiers()))
				{
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	static Field primaryKeyField(Class<?> type)
	{
		for (Field f : fields(type))
		{
			if (f.isAnnotationPresent(PrimaryKey.class))
				return f;
		}
		throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey field");
	}

	Object primaryKey()
	{
		return get(primaryKeyField(getClass()));
	}

	Object get(Field field)
	{
		try
		{
			return field.get(this);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Returns the field values; with saved values, first writes them back. */
	Object[] values(Object[] saved)
	{
		List<Field> fields = fields(getClass());
		Object[] values = new Object[fields.size()];
		try
		{
			for (int i = 0; i < values.length; i++)
			{
				if (saved != null)
					fields.get(i).set(this, saved[i]);
				values[i] = fields.get(i).get(this);
			}
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		return values;
	}
}
