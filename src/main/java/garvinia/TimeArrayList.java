/*
 * Keeps a list whose elements each carry the millisecond time they were stored; removing one
 * prints the element and how long it stayed to standard output.
 */
package garvinia;

import java.util.AbstractList;
import java.util.ArrayList;

public class TimeArrayList<E> extends AbstractList<E> {

	private class ListElement {
		E element;
		long time;
		ListElement(E e) {
			element = e;
			time = System.currentTimeMillis();
		}
	}
	private ArrayList<ListElement> list = new ArrayList<ListElement>();
	
	public void add(int index, E e) {
		list.add(index, new ListElement(e));
	}
	
	public E set(int index, E e) {
		// Replacing wraps the new element with a fresh time stamp, so its age restarts.
		return list.set(index, new ListElement(e)).element;
	}
	
	public int size() {
		return list.size();
	}
	
	public E get(int index) {
		return list.get(index).element;
	}

	public E remove(int index) {
		ListElement e = list.remove(index);
		System.out.println("removing: \"" + e.element + "\" after: " + (System.currentTimeMillis()-e.time) + "ms");
		return e.element;
	}
	
	public static void main(String[] args) throws Exception {
		TimeArrayList l = new TimeArrayList();
		l.add("Test1");
		l.add("Test2");
		l.add("Test3");
		l.add("Test4");
		Thread.sleep(100);
		// AbstractList routes remove(Object) through remove(int), so these calls print too.
		l.remove("Test1");
		l.remove("Test2");
		l.remove("Test3");
		l.remove("Test4");
	}

}
