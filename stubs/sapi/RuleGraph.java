package sapi;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the native SAPI bridge (cgjsapi140): one rule grammar of the stand-in recognizer,
 * the graph that MSRuleGrammar builds rule by rule. A rule matches one of its alternatives, then
 * the rule that follows it, if any. An alternative is a child rule, one or more words in order,
 * nothing, what another rule's own alternatives match, or one or more of any words.
 */
class RuleGraph {
    /** An empty alternative. */
    private static final Object NOTHING = "<NULL>";

    /** An alternative of one or more of any words (wildcard, dictation). */
    private static final Object ANY_WORDS = "<ANY>";

    /** A rule: its alternatives, and the rule that follows it in a sequence. */
    static class Node {
        long id;
        Vector alts = new Vector();
        Node next;

        Node(long id) {
            this.id = id;
        }
    }

    /** An alternative that matches what the target's own alternatives match. */
    private static class Ref {
        Node target;

        Ref(Node target) {
            this.target = target;
        }
    }

    int id;

    /** Activated by enableGrammar, deactivated by disableGrammar. */
    boolean active = false;

    private Hashtable nodes = new Hashtable(); // Long id, Node

    private Vector tops = new Vector(); // top-level rules being built

    private Vector live = new Vector(); // top-level rules as last committed

    private Hashtable written = new Hashtable(); // spoken form, written form

    RuleGraph(int id) {
        this.id = id;
    }

    private Node node(long id) {
        return (Node) nodes.get(new Long(id));
    }

    private Node newNode(long id) {
        Node n = new Node(id);
        nodes.put(new Long(id), n);
        return n;
    }

    /** A top-level rule (parent -1) or the rule that follows parent; false if parent is unknown. */
    boolean setNextRule(long parent, long id) {
        if (parent == -1) {
            tops.addElement(newNode(id));
            return true;
        }
        Node p = node(parent);
        if (p == null)
            return false;
        p.next = newNode(id);
        return true;
    }

    /** A new rule as an alternative of parent; false if parent is unknown. */
    boolean addChildRule(long parent, long id) {
        Node p = node(parent);
        if (p == null)
            return false;
        p.alts.addElement(newNode(id));
        return true;
    }

    /** The words of text, in order, as one alternative of rule. */
    void addWords(String text, long rule) {
        Node p = node(rule);
        if (p == null)
            return;
        Vector v = new Vector();
        java.util.StringTokenizer st = new java.util.StringTokenizer(text);
        while (st.hasMoreTokens()) {
            String w = st.nextToken();
            String s = ToneVoice.spoken(w);
            if (s.length() == 0)
                continue; // nothing of it is heard
            v.addElement(s);
            if (!written.containsKey(s))
                written.put(s, w);
        }
        if (v.size() == 0) {
            p.alts.addElement(NOTHING);
            return;
        }
        String[] words = new String[v.size()];
        v.copyInto(words);
        p.alts.addElement(words);
    }

    void addNull(long rule) {
        Node p = node(rule);
        if (p != null)
            p.alts.addElement(NOTHING);
    }

    void addAnyWords(long rule) {
        Node p = node(rule);
        if (p != null)
            p.alts.addElement(ANY_WORDS);
    }

    void addRuleToRule(long child, long rule) {
        Node p = node(rule);
        Node c = node(child);
        if (p != null && c != null)
            p.alts.addElement(new Ref(c));
    }

    /** Drops every rule being built; the committed rules stay until the next commit. */
    void clear() {
        nodes = new Hashtable();
        tops = new Vector();
        written = new Hashtable();
    }

    void clearRule(long id) {
        Node n = (Node) nodes.remove(new Long(id));
        if (n != null)
            tops.removeElement(n);
    }

    void commit() {
        live = (Vector) tops.clone();
    }

    /**
     * The id of the first committed top-level rule that matches all the words (or, with prefix,
     * that the words can begin), or -1.
     */
    long match(String[] words, boolean prefix) {
        for (int i = 0; i < live.size(); i++) {
            Node top = (Node) live.elementAt(i);
            if (matchNode(top, 0, words, prefix, new Hashtable())[words.length])
                return top.id;
        }
        return -1;
    }

    /** The words in the grammar's written form where the grammar has them. */
    String text(String[] words) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < words.length; i++) {
            String w = (String) written.get(words[i]);
            if (i > 0)
                sb.append(' ');
            sb.append(w == null ? words[i] : w);
        }
        return sb.toString();
    }

    /**
     * ends[e] is true when the node matches words[pos..e). A node met again at the same position
     * on the way down matches nothing there, so empty loops end.
     */
    private boolean[] matchNode(Node n, int pos, String[] words, boolean prefix,
            Hashtable busy) {
        boolean[] ends = new boolean[words.length + 1];
        String key = "n" + n.id + "@" + pos;
        if (busy.containsKey(key))
            return ends;
        busy.put(key, key);
        boolean[] a = matchAlts(n, pos, words, prefix, busy);
        if (n.next == null)
            ends = a;
        else {
            for (int e = pos; e <= words.length; e++) {
                if (a[e])
                    or(ends, matchNode(n.next, e, words, prefix, busy));
            }
        }
        busy.remove(key);
        return ends;
    }

    private boolean[] matchAlts(Node n, int pos, String[] words, boolean prefix,
            Hashtable busy) {
        boolean[] ends = new boolean[words.length + 1];
        String key = "a" + n.id + "@" + pos;
        if (busy.containsKey(key))
            return ends;
        busy.put(key, key);
        for (int i = 0; i < n.alts.size(); i++) {
            Object alt = n.alts.elementAt(i);
            if (alt instanceof Node) {
                or(ends, matchNode((Node) alt, pos, words, prefix, busy));
            } else if (alt instanceof Ref) {
                or(ends, matchAlts(((Ref) alt).target, pos, words, prefix, busy));
            } else if (alt == NOTHING) {
                ends[pos] = true;
            } else if (alt == ANY_WORDS) {
                for (int e = pos + 1; e <= words.length; e++)
                    ends[e] = true;
                if (prefix && pos == words.length)
                    ends[pos] = true;
            } else {
                String[] w = (String[]) alt;
                int k = 0;
                while (k < w.length && pos + k < words.length && w[k].equals(words[pos + k]))
                    k++;
                // with prefix, words that run past the end of what was heard may still come
                if (k == w.length || (prefix && pos + k == words.length))
                    ends[pos + k] = true;
            }
        }
        busy.remove(key);
        return ends;
    }

    private static void or(boolean[] a, boolean[] b) {
        for (int i = 0; i < a.length; i++)
            a[i] |= b[i];
    }
}
