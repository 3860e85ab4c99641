// Stand-in for the chat app's backend, which can't be had here: a small REST + Socket.IO server
// that keeps everything in memory. Start: node stubs/server.js [seed.json]; listens on PORT (3000).
const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const path = require('path');
const express = require('express');
const jwt = require('jsonwebtoken');
const { Server } = require('socket.io');

const seed = JSON.parse(fs.readFileSync(process.argv[2] || path.join(__dirname, 'seed.json'), 'utf8'));
const users = seed.users;
const conversations = seed.conversations;
const messages = [];
const registerCodes = new Map(); // email -> code
const biometricKeys = new Map(); // userId -> {publicKey, credentialId}
const challenges = new Map(); // email -> challenge
const secret = crypto.randomBytes(32);

const app = express();
app.use(express.json());
const server = http.createServer(app);
const io = new Server(server);

const tokenFor = (user) => jwt.sign({ userId: user.id }, secret, { algorithm: 'HS256', expiresIn: '1d' });
const userByEmail = (email) => users.find((u) => u.email === email);

app.post('/auth/login', (req, res) => {
  const user = userByEmail(req.body.email);
  if (!user || user.password !== req.body.password) return res.status(401).json({ error: 'Invalid credentials' });
  res.json({ token: tokenFor(user) });
});

app.post('/auth/register/code', (req, res) => {
  const email = String(req.body.email || '').trim();
  if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return res.status(400).json({ error: 'Invalid email' });
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  registerCodes.set(email, code);
  console.log(`register code for ${email}: ${code}`);
  res.json({ message: 'Code sent' });
});

app.get('/auth/biometric/challenge', (req, res) => {
  const user = userByEmail(req.query.email);
  if (!user || !biometricKeys.has(user.id)) return res.status(404).json({ error: 'No biometric key' });
  const challenge = crypto.randomBytes(32).toString('base64');
  challenges.set(user.email, challenge);
  res.json({ challenge });
});

app.post('/auth/biometric/login', (req, res) => {
  const { email, signature, credentialId } = req.body;
  const user = userByEmail(email);
  const challenge = challenges.get(email);
  const stored = user && biometricKeys.get(user.id);
  if (!challenge || !stored || stored.credentialId !== credentialId) return res.status(401).json({ error: 'Invalid' });
  challenges.delete(email);
  let valid = false;
  try {
    const key = crypto.createPublicKey({ key: Buffer.from(stored.publicKey, 'base64'), format: 'der', type: 'spki' });
    valid = crypto.verify('sha256', Buffer.from(challenge, 'utf8'), key, Buffer.from(String(signature), 'base64'));
  } catch (e) {
    valid = false;
  }
  if (!valid) return res.status(401).json({ error: 'Invalid signature' });
  res.json({ token: tokenFor(user) });
});

// Every route below needs a valid Bearer token.
app.use((req, res, next) => {
  const match = /^Bearer (.+)$/.exec(req.headers.authorization || '');
  try {
    req.userId = jwt.verify(match[1], secret, { algorithms: ['HS256'] }).userId;
    next();
  } catch (e) {
    res.status(401).json({ error: 'Unauthorized' });
  }
});

app.post('/auth/biometric/register', (req, res) => {
  const { publicKey, credentialId } = req.body;
  if (!publicKey || !credentialId) return res.status(400).json({ error: 'Missing fields' });
  biometricKeys.set(req.userId, { publicKey, credentialId });
  res.json({ message: 'Biometric registered' });
});

app.get('/users/me', (req, res) => {
  const { password, ...user } = users.find((u) => u.id === req.userId);
  res.json(user);
});

app.get('/conversations', (req, res) => {
  res.json(conversations.filter((c) => c.members.includes(req.userId)).map(({ id, name }) => ({ id, name })));
});

const isMember = (conversationId, userId) =>
  conversations.some((c) => c.id === conversationId && c.members.includes(userId));

app.get('/messages/:conversationId', (req, res) => {
  if (!isMember(req.params.conversationId, req.userId)) return res.status(403).json({ error: 'Forbidden' });
  res.json(messages.filter((m) => m.conversationId === req.params.conversationId).reverse());
});

app.post('/messages', (req, res) => {
  const { conversationId, content } = req.body;
  if (!isMember(conversationId, req.userId)) return res.status(403).json({ error: 'Forbidden' });
  const message = {
    id: crypto.randomUUID(),
    conversationId,
    content,
    message_type: 'text',
    sent_at: new Date().toISOString(),
    sender_id: req.userId,
    attachments: [],
  };
  messages.push(message);
  io.to(conversationId).emit('newMessage', message);
  res.status(201).json(message);
});

io.on('connection', (socket) => {
  socket.on('joinConversation', (id) => socket.join(String(id)));
  socket.on('leaveConversation', (id) => socket.leave(String(id)));
});

const port = Number(process.env.PORT || 3000);
server.listen(port, () => console.log(`stub server listening on ${port}`));
