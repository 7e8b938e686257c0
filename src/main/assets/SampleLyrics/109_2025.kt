/**
 * Five lines of song lyrics, plain text, one sung line per line.
 */
Hello, hello, little sun
Wake up, wake up, everyone
Shine on the trees
Shine on the sea
Hello, little sun, shine on me
