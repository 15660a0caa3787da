package sources

interface ValueSource
