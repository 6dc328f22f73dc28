// Stand-in for Realm: io.realm.RealmQuery (rows of one type whose fields equal given values).
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject>
{
	private final Realm m_realm;
	private final Class<E> m_type;
	private final Map<String, Object> m_equalTo = new LinkedHashMap<>();

	RealmQuery(Realm realm, Class<E> type)
	{
		m_realm = realm;
		m_type = type;
	}

	/** value: a String or a boxed number, as the field holds. */
	public RealmQuery<E> equalTo(String fieldName, Object value)
	{
		m_equalTo.put(fieldName, value);
		return this;
	}

	/** The first stored match, or null. */
	public E findFirst()
	{
		RealmResults<E> all = findAll();
		return all.isEmpty() ? null : all.get(0);
	}

	/** The matches in storing order, as they are now. */
	public RealmResults<E> findAll()
	{
		RealmResults<E> results = new RealmResults<>();
		synchronized (m_realm)
		{
			for (RealmObject o : m_realm.m_rows)
			{
				if (m_type.isInstance(o) && matches(o))
					results.add(m_type.cast(o));
			}
		}
		return results;
	}

	private boolean matches(RealmObject o)
	{
		for (Map.Entry<String, Object> e : m_equalTo.entrySet())
		{
			Field f = null;
			for (Field candidate : RealmObject.fields(m_type))
			{
				if (candidate.getName().equals(e.getKey()))
					f = candidate;
			}
			if (f == null)
				throw new IllegalArgumentException("No field " + e.getKey() + " in " + m_type.getName());
			if (!Objects.equals(o.get(f), e.getValue()))
				return false;
		}
		return true;
	}
}
