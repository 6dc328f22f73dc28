package com.quatelin.mdcclient.lib.objects;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A basic doubly-linked list.
 * Provides several in-name synonyms for more familiar functions for shorter code.
 *
 * @param <E> The data type this list is going to contain.
 */
public class Deque<E> implements Iterable<E> {

    /**
     * The start/head of the list.
     */
    Node head = null;

    /**
     * The end/tail of the list.
     */
    Node tail = null;

    /**
     * The number of items stored in the list.  Kept up to date by the methods that add and remove items.
     */
    int length = 0;

    /**
     * Shorthand
     * @return True if contains nothing.
     */
    public boolean isEmpty() {
        // Emptiness is judged from head alone. That relies on head and tail being both null or
        // both non-null.
        return (head == null);
    }

    /**
     * Shorthand
     * @return Amount of items in the list.
     */
    public int size() {
        return length;
    }

    /**
     * Nullify all nodes.
     */
    public void clear() {
        // The nodes become unreachable once head and tail are dropped. The length is reset so that
        // size() agrees.
        head = null;
        tail = null;
        length = 0;
    }

    /**
     * Simply pushes a new item to the top (beginning) of the list.
     */
    public void push(E item) {
        if(head == null)
        {
            head = new Node(item, null, null);
            // A single node is both the head and the tail.
            tail = head;
            length++;
        }
        else
        {
            Node temp = head;
            head = new Node(item, head, null);
            // The back-link keeps the list walkable from the tail. reverse() and eject() depend on
            // it.
            temp.previous = head;
            length++;
        }
    }

    /**
     * Adds a new item to the end of the list.
     */
    public void append(E item) {
        if(head == null)
        {
            head = new Node(item, null, null);
            tail = head;
            length++;
        }
        else
        {
            Node temp = tail;
            tail = new Node(item, null, tail);
            temp.next = tail;
            length++;
        }
    }

    /**
     * Removes and returns the current start of the list.
     * @throws NoSuchElementException
     */
    public E pop() {
        if(head == null)
            throw new NoSuchElementException("List is empty.");
        else
        {
            E result = head.value;
            head = head.next;
            if(head != null)
                head.previous = null;
            else
                tail = head;
            length--;
            return result;
        }
    }

    /**
     * Removes and returns the current end of the list.
     * @throws NoSuchElementException
     */
    public E eject() {
        if(tail == null)
            throw new NoSuchElementException("List is empty.");
        else
        {
            E result = tail.value;
            tail = tail.previous;
            if(tail != null)
                tail.next = null;
            else
                head = tail;
            length--;
            return result;
        }
    }

    /**
     * Looks at the beginning of the list without removing it.
     * @return The first value in the list.
     */
    public E peekFirst() {
        if(head == null)
            throw new NoSuchElementException("List is empty.");
        return head.value;
    }

    /**
     * Looks at the end of the list without removing it.
     * @return The last value in the list.
     */
    public E peekLast() {
        if(tail == null)
            throw new NoSuchElementException("List is empty.");
        return tail.value;
    }

    /**
     * Returns an iterator that goes front-first.
     * @return An iterator for the list.
     */
    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            // The iterator walks the live nodes, so changes made while iterating are visible.
            // Calling next() past the end throws NullPointerException, not NoSuchElementException.
            Node current = head;

            @Override
            public E next() {
                E result = current.value;
                current = current.next;
                return result;
            }

            @Override
            public boolean hasNext() {
                return current != null;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("remove() not available.");
            }
        };
    }

    /**
     * Returns a reverse iterator that goes tail-first.
     * @return A backwards iterator for the list.
     */
    public Iterable<E> reverse() {
        return new Iterable<E>() {
            @Override
            public Iterator<E> iterator() {
                return new Iterator<E>() {
                    Node current = tail;

                    @Override
                    public E next() {
                        E result = current.value;
                        current = current.previous;
                        return result;
                    }

                    @Override
                    public boolean hasNext() {
                        return current != null;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException("remove() not available.");
                    }
                };
            }
        };
    }

    /**
     * The inner Node class; handles linking to the previous and next nodes in the list, and contains the given data
     * piece.
     */
    class Node {
        private E value;
        private Node next;
        private Node previous;

        public Node(E value, Node next, Node previous) {
            this.value = value;
            this.next = next;
            this.previous = previous;
        }
    }
}
