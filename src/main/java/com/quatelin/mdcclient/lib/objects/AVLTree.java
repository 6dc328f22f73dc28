package com.quatelin.mdcclient.lib.objects;

import java.util.Vector;

/**
 * Unbalanced binary search tree ordered by a caller-supplied comparator. When equivalents are
 * allowed, a new equal object goes into the left subtree, so an in-order walk yields it ahead of
 * the equal object already present.
 */
public class AVLTree
{
	// Nested utility classes/interfaces

	public interface NodeObjComparator
	{
		// Return -1 to mean obj1 less than obj2, 0 to mean obj1 equal to obj2, return 1 to mean obj1 greater than obj2
		int compare(Object obj1, Object obj2);  // must be implemented
	}

	public interface NodeWalker
	{
		/* 
		 * Return a non-negative score to continue going, return a negative value to stop walk.  
		 * This is used by walkTree().  atNode will be called for each node in the tree in order 
		 * (in order of their compare results) with the object at that node.
		 */
		int atNode(Object nodeObj);

		// called with null when the walk is complete, return anything you've built up
		Object getResult(Object inputObj);
	}

	// Member classes/interfaces

	private class TreeNode
	{
		Object m_nodeObj;
		TreeNode m_right = null;
		TreeNode m_left = null;

		TreeNode(Object nodeObj) 
		{
			m_nodeObj = nodeObj;
		}
	}
	
	// Member fields

	private TreeNode m_root;
	private NodeObjComparator m_nodeObjComparator;
	private boolean m_allowEquivalentObjects;  // if false, multiple compare == 0 not allowed

	// Constructor

	public AVLTree(NodeObjComparator nodeObjComparator, boolean allowEquivalentObjects)
	{
		m_nodeObjComparator = nodeObjComparator;
		m_allowEquivalentObjects = allowEquivalentObjects;
		m_root = null;
	}

	
	// Accessors
	
	public boolean containsObject(Object findObj, boolean findIdentically)
	{
		// With findIdentically true the comparator is ignored and every node is checked by
		// reference, so one specific instance is found among equivalents. With false the first
		// node comparing equal is returned.
		return (( findNode(findObj, findIdentically, m_root) == null ) ? false : true);
	}
	
	// Manipulators

	public boolean addObject(Object nodeObj)
	{
		// The first object becomes the root without any call to the comparator.
		if ( m_root == null )
		{
			m_root = new TreeNode(nodeObj);
			return true;
		}

		return addObjectToTree(nodeObj, m_root);
	}
	
	public boolean removeObject(Object killObj)
	{
		// Removal matches the exact instance, so among equivalent objects only this one goes.
		TreeNode killNode = findNode(killObj, true, m_root);

		if ( killNode == null )
			return false;
		
		TreeNode parentOfKillNode = null;

		// The root has no parent. For any other node, a missing parent means the links are
		// inconsistent, and an Error is thrown.
		if (m_root != killNode)
		{
			parentOfKillNode = findParentOfNode(killNode, m_root);

			if (parentOfKillNode == null)
				throw new Error("No parentOfKillNode in removeObject().");
		}
		
		TreeNode replacementNode;
		
		// no right node means move the left child up a level 
		if (killNode.m_right == null)
		{
			replacementNode = killNode.m_left;  // left could be null too
		}
		else // the replacement is the leftmost node of the right subtree
		{
			// The successor must be pruned before killNode.m_right is read below. When the
			// successor is killNode's direct right child, pruning rewrites killNode.m_right.
			replacementNode = pruneOffLeftmostNode(killNode.m_right);
			replacementNode.m_left = killNode.m_left;
			replacementNode.m_right = killNode.m_right;
		}
		
		if (parentOfKillNode == null)
		{
			m_root = replacementNode;
		}
		else if (parentOfKillNode.m_left == killNode)
		{
			parentOfKillNode.m_left = replacementNode;
		}
		else if (parentOfKillNode.m_right == killNode)
		{
			parentOfKillNode.m_right = replacementNode;
		}
		else
		{
			throw new Error("Invalid parentOfKillNode in removeObject().");
		}
		
		return true;
	}
	
	public Vector getOrderedVectorOfObjects()
	{
		// This walker always returns 0, so the walk never stops early and every object is
		// collected in comparator order.
		NodeWalker walker = new NodeWalker() {    			
		    private Vector m_vectorOfObjects = new Vector();     		    
			public int atNode(Object nodeObj) {
				m_vectorOfObjects.addElement(nodeObj); return 0;
			}			
			public Object getResult(Object inputObj) {
			    return m_vectorOfObjects;				
			}		
		};

		inorderTraversal(walker, m_root);
		return (Vector)walker.getResult(null);
	}
	
	public int getTreeSize()
	{
		// Each node scores 1, so the summed walk score is the number of objects.
		return walkTree(new NodeWalker() {
			public int atNode(Object nodeObj) {
				return 1;
			}
			public Object getResult(Object inputObj) {
				return null;
			}
		});
	}

	public int walkTree(NodeWalker walker)  // returns the accumulated score, or the first negative score returned by the walker
	{
		return inorderTraversal(walker, m_root);
	}
	
	// Private utility 
		
	private TreeNode findNode(Object findObj, boolean findIdentically, TreeNode node)
	{
		if (node == null)
			return null;
		
		if (findIdentically)
		{
			if (findObj == node.m_nodeObj)
				return node;

			TreeNode foundNode;
			
			if ((foundNode = findNode(findObj, findIdentically, node.m_left)) != null)
				return foundNode;
			
			if ((foundNode = findNode(findObj, findIdentically, node.m_right)) != null)
				return foundNode;
			
			return null;
		}

		// The comparator must return exactly -1, 0 or 1. Any other value, such as 2 from a
		// subtraction, throws an Error here and in addObjectToTree.
		int compareResult = m_nodeObjComparator.compare(findObj, node.m_nodeObj);
		switch (compareResult)
		{
		case -1:  // go left
			return findNode(findObj, findIdentically, node.m_left);
		case 0:
			return node;
		case 1:  // go right
			return findNode(findObj, findIdentically, node.m_right);
		default:
			throw new Error("Invalid response \"" + compareResult + "\" from comparator in findNode().");
		}
	}

	private TreeNode pruneOffLeftmostNode(TreeNode leftmostNode)
	{
		if (leftmostNode == null)
			return null;
			
		// set to null for root case below
		TreeNode parentOfLeftmostNode = null;
		
		while (leftmostNode.m_left != null)
		{
			parentOfLeftmostNode = leftmostNode;
			leftmostNode = leftmostNode.m_left;
		}

		if (parentOfLeftmostNode == null)
		{
			// With no left child, the starting node is itself the leftmost. It is unlinked from
			// its parent, found by a search from the root, and its right subtree takes its place.
			if (leftmostNode == m_root)
			{
				m_root = leftmostNode.m_right;
			}
			else
			{
				TreeNode parentNode = findParentOfNode(leftmostNode, m_root);

				if (parentNode == null)
					throw new Error("No parentNode in pruneOffLeftmostNode().");
				
				if (parentNode.m_left == leftmostNode)
				{
					parentNode.m_left = leftmostNode.m_right;
				}
				else if (parentNode.m_right == leftmostNode)
				{
					parentNode.m_right = leftmostNode.m_right;
				}
				else
				{
					throw new Error("Invalid parentNode in pruneOffLeftmostNode().");
				}
			}
		}
		else
		{
			parentOfLeftmostNode.m_left = leftmostNode.m_right;
		}
			
		// Cleared so the caller can attach new children without a stale link.
		leftmostNode.m_right = null;  // make sure we null out any right child
		
		return leftmostNode;
	}
		
	private TreeNode findParentOfNode(TreeNode findNode, TreeNode node)
	{
		if (node == null)
			return null;
			
		if (node.m_left == findNode || node.m_right == findNode)
			return node;
			
		TreeNode parentNode;
		
		// go left first
		if ((parentNode = findParentOfNode(findNode, node.m_left)) != null)
			return parentNode;
		
		if ((parentNode = findParentOfNode(findNode, node.m_right)) != null)
			return parentNode;
			
		return null;
	}
	
	// Recursive.  Add the element somewhere in the sub-tree described by subTreeRootNode.
	private boolean addObjectToTree(Object nodeObj, TreeNode subTreeRootNode)
	{
		int compareResult = m_nodeObjComparator.compare(nodeObj, subTreeRootNode.m_nodeObj);
		switch (compareResult)
		{
		case -1:
			if (subTreeRootNode.m_left == null)  // tacking on left
			{
				subTreeRootNode.m_left = new TreeNode(nodeObj);  // make the new node
				return true;
			}

			return addObjectToTree(nodeObj, subTreeRootNode.m_left);

		case 0:
			// When equivalents are not allowed, duplicates are refused with false rather than
			// inserted.
			if (!m_allowEquivalentObjects)
				return false;

		    if (subTreeRootNode.m_left == null)  // tacking on left
		    {
		        subTreeRootNode.m_left = new TreeNode(nodeObj);  // make the new node
		        return true;
		    }

		    return addObjectToTree(nodeObj, subTreeRootNode.m_left);  // go left
		
	    case 1:
		    if (subTreeRootNode.m_right == null)  // tacking on right
		    {
		    	subTreeRootNode.m_right = new TreeNode(nodeObj);  // make the new node
		    	return true;
		    }

		    return addObjectToTree(nodeObj, subTreeRootNode.m_right);

	    default:
		    throw new Error("Invalid response \"" + compareResult + "\" from comparator in addObjectToTree().");
		}
	}
	
	/**
	 * A negative score from any node stops the whole walk at once and is returned unchanged;
	 * otherwise all scores are summed. Recursion depth equals tree height, which for sorted
	 * insertions equals the number of objects.
	 */
	private int inorderTraversal(NodeWalker walker, TreeNode treeNode)
	{
		if (treeNode == null)  // passed in null.  Just return nothing
			return 0;
		
		int walkScore = 0;
		int thisNodeWalkScore;
		
		// Left first.
		if ((thisNodeWalkScore = inorderTraversal(walker, treeNode.m_left)) < 0)
			return thisNodeWalkScore;
		
		walkScore += thisNodeWalkScore;

		// Then the center node
		if ((thisNodeWalkScore = walker.atNode(treeNode.m_nodeObj)) < 0)
			return thisNodeWalkScore;
				
		walkScore += thisNodeWalkScore;

		// Then the right
		if ((thisNodeWalkScore = inorderTraversal(walker, treeNode.m_right)) < 0)
			return thisNodeWalkScore;
		
		walkScore += thisNodeWalkScore;

		return walkScore;
	}
	
}
